package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 101622: JPEG-Qualitaet der Rechnungs-PDFs. */
public class CustomID101622
{
  /** Die JPEG-Qualitaet (0 bis 1) der als Bild gedruckten Rechnungen (customid.101622.jpegQuality); null: verlustfrei */
  public static Float getJPegQuality()
  {
    String lWert = SystemPropertiesHandler.getInstance().getCustomIdWert("101622", "jpegQuality");
    // Non-numeric text throws NumberFormatException, and the range 0 to 1 is not checked here.
    return lWert == null ? null : Float.valueOf(lWert);
  }
}
