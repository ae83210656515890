package dan.util;

import java.util.ArrayList;
import java.util.Collection;

/** Verbindet Texte mit einem Trennzeichen; leere Texte und null werden uebergangen. */
public class DanStringList<E>
{
  private final String iSeparator;
  private final ArrayList<String> iTexte = new ArrayList<>();
  /**
   * The default renderer maps null to null, so null elements are skipped.
   */
  private DanStringListRenderer<E> iRenderer = pElement -> pElement == null ? null : pElement.toString();
  private String iBaseString = "";

  public DanStringList(String pSeparator)
  {
    iSeparator = pSeparator;
  }

  public void setRenderer(DanStringListRenderer<E> pRenderer)
  {
    iRenderer = pRenderer;
  }

  /** pBaseString wird vorangestellt, wenn mindestens ein Text in der Liste ist (z.B. "?" vor URL-Parametern). */
  public DanStringList<E> setBaseStringOnlyWhenData(String pBaseString)
  {
    iBaseString = pBaseString;
    return this;
  }

  public void addList(E pElement)
  {
    String lText = iRenderer.getText(pElement);
    // Empty and null texts are dropped, so separators never appear doubled.
    if (lText != null && !lText.isEmpty())
      iTexte.add(lText);
  }

  public void addList(Collection<? extends E> pElements)
  {
    for (E lElement : pElements)
      addList(lElement);
  }

  @Override
  public String toString()
  {
    // The base string is used only with at least one text, e.g. "?" with "a=1" and "b=2" joined by
    // "&" gives "?a=1&b=2".
    return iTexte.isEmpty() ? "" : iBaseString + String.join(iSeparator, iTexte);
  }
}
