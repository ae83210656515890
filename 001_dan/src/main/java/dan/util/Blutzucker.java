package dan.util;

/** Die Einheiten des Blutzuckers zur Anzeige. */
public class Blutzucker
{
  public String getMGEinheit()
  {
    // The texts come from BzEinheit, so both classes show the same unit labels.
    return BzEinheit.MG_DL.getDisplayText();
  }

  public String getMMOLEinheit()
  {
    return BzEinheit.MMOL_L.getDisplayText();
  }
}
