package dan.util;

/** Fortschritt eines Vorgangs ohne Anzeige (z.B. in einem Hintergrund-Thread): er wird nur gemerkt, ein Abbruch kommt nie. */
public class DanProgressViewDummy implements DanProgressView
{
  private String iText;
  private int iMax = -1;
  private int iValue;

  @Override
  public void setDisplayText(String pText)
  {
    iText = pText;
  }

  @Override
  public void setMaxValue(int pMax)
  {
    iMax = pMax;
  }

  @Override
  public void setValue(int pValue)
  {
    iValue = pValue;
  }

  @Override
  public void setCanBeCancelled(boolean pCanBeCancelled)
  {
    // ohne Anzeige gibt es keinen Abbrechen-Knopf
  }

  @Override
  public boolean isCancelled()
  {
    // Never cancelled, so loops driven by this view always run to the end.
    return false;
  }

  @Override
  public String toString()
  {
    // e.g. text "Laden", value 3, max 10 gives "Laden 3/10"; without text and with max -1 it gives
    // just "3".
    return (iText == null ? "" : iText + " ") + iValue + (iMax < 0 ? "" : "/" + iMax);
  }
}
