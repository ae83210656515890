package dan.util;

import java.util.IdentityHashMap;

/** Merkt sich die Texte eines DanSucheObjectRenderer je Element, damit jedes Element nur einmal gerendert wird. */
public class DanSucheStringRenderer<E> implements DanSucheObjectRenderer<E>
{
  private final DanSucheObjectRenderer<E> iRenderer;
  /**
   * Keyed by identity, so equal but distinct elements are rendered separately.
   */
  private final IdentityHashMap<E, String> iTexte = new IdentityHashMap<>();

  public DanSucheStringRenderer(DanSucheObjectRenderer<E> pRenderer)
  {
    iRenderer = pRenderer;
  }

  @Override
  public String getText(E pElement)
  {
    // String.valueOf turns a null text into "null", so a null result is cached too.
    return iTexte.computeIfAbsent(pElement, pE -> String.valueOf(iRenderer.getText(pE)));
  }
}
