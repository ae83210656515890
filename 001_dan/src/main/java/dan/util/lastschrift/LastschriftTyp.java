/*
 * Fixed instances of the direct-debit sequence type, each built from its four-letter tag and a
 * display text.
 */
package dan.util.lastschrift;

import dan.util.UtilStringTypAdapter;

/** Die Art einer SEPA-Lastschrift (Sequenztyp des Mandats). */
public class LastschriftTyp extends UtilStringTypAdapter
{
  public static final LastschriftTyp FRST = new LastschriftTyp("FRST", "Erstlastschrift");
  public static final LastschriftTyp RCUR = new LastschriftTyp("RCUR", "Folgelastschrift");
  public static final LastschriftTyp OOFF = new LastschriftTyp("OOFF", "Einmallastschrift");
  public static final LastschriftTyp FNAL = new LastschriftTyp("FNAL", "Letztmalige Lastschrift");

  /**
   * The constructor is private, so these four constants are the only instances. The class itself
   * is passed to the adapter together with the tag and the text.
   */
  private LastschriftTyp(String pDatabaseTag, String pDisplayText)
  {
    super(LastschriftTyp.class, pDatabaseTag, pDisplayText);
  }
}
