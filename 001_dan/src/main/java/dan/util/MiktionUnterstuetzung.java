/*
 * Fixed constants for the help a resident needed at a micturition, each registered with
 * UtilTypAdapter under this class with a numeric tag and a display text; the tag also picks the
 * icon files.
 */
package dan.util;

import dan.gui.GUIFactory;

import javax.swing.Icon;

/** Die Hilfe, die ein Bewohner bei einer Miktion brauchte (MSDU_MIKT_UNTERST). */
public class MiktionUnterstuetzung extends UtilTypAdapter<Long>
{
  public static final MiktionUnterstuetzung SELBSTSTAENDIG = new MiktionUnterstuetzung(1L, "selbstständig");
  public static final MiktionUnterstuetzung AUFFORDERUG = new MiktionUnterstuetzung(2L, "nach Aufforderung");
  public static final MiktionUnterstuetzung UNTERSTUETZUNG = new MiktionUnterstuetzung(3L, "mit Unterstützung");

  private MiktionUnterstuetzung(Long pDatabaseTag, String pDisplayText)
  {
    super(MiktionUnterstuetzung.class, pDatabaseTag, pDisplayText);
  }

  public Icon getImageSmall()
  {
    // The file name is built from the tag, e.g. tag 2 gives "miktion_unterstuetzung_2.png" here
    // and "miktion_unterstuetzung_2_report.png" for the report.
    return GUIFactory.getIconNoException("miktion_unterstuetzung_" + getDatabaseTag() + ".png");
  }

  /** Das Symbol im Ausdruck des Protokolls */
  public Icon getImageReport()
  {
    return GUIFactory.getIconNoException("miktion_unterstuetzung_" + getDatabaseTag() + "_report.png");
  }
}
