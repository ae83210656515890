/*
 * Declares the seven weekdays as selection values stored as numbers from 1 (Montag) to 7
 * (Sonntag). Each constant registers itself under its number when the class initializes, so
 * UtilTypAdapter.getInstance(Wochentag.class, 3L), or with "3", finds MITTWOCH.
 */
package dan.util;

/** Ein Wochentag (gespeichert als Nummer, Montag = 1). */
public class Wochentag extends UtilTypAdapter<Long>
{
  public static final Wochentag MONTAG = new Wochentag(1L, "Montag");
  public static final Wochentag DIENSTAG = new Wochentag(2L, "Dienstag");
  public static final Wochentag MITTWOCH = new Wochentag(3L, "Mittwoch");
  public static final Wochentag DONNERSTAG = new Wochentag(4L, "Donnerstag");
  public static final Wochentag FREITAG = new Wochentag(5L, "Freitag");
  public static final Wochentag SAMSTAG = new Wochentag(6L, "Samstag");
  public static final Wochentag SONNTAG = new Wochentag(7L, "Sonntag");

  /**
   * The constructor is private, so the seven constants are the only instances.
   */
  private Wochentag(Long pDatabaseTag, String pDisplayText)
  {
    super(Wochentag.class, pDatabaseTag, pDisplayText);
  }
}
