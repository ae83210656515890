/*
 * Declares the sixteen states as constants whose Long tag is the state key, from 1 to 16 in
 * declaration order, each handed to UtilTypAdapter with the class object and the label.
 * getTarifbereich derives the two-digit area code from that tag.
 */
package dan.util;

/** Die Bundeslaender mit ihrem amtlichen Schluessel (01 Schleswig-Holstein ... 16 Thueringen) als DatabaseTag. */
public class Bundesland extends UtilTypAdapter<Long>
{
  public static final Bundesland SCHLESWIG_HOLSTEIN = new Bundesland(1L, "Schleswig-Holstein");
  public static final Bundesland HAMBURG = new Bundesland(2L, "Hamburg");
  public static final Bundesland NIEDERSACHSEN = new Bundesland(3L, "Niedersachsen");
  public static final Bundesland BREMEN = new Bundesland(4L, "Bremen");
  public static final Bundesland NORDRHEIN_WESTFALEN = new Bundesland(5L, "Nordrhein-Westfalen");
  public static final Bundesland HESSEN = new Bundesland(6L, "Hessen");
  public static final Bundesland RHEINLAND_PFALZ = new Bundesland(7L, "Rheinland-Pfalz");
  public static final Bundesland BADEN_WUERTTEMBERG = new Bundesland(8L, "Baden-Württemberg");
  public static final Bundesland BAYERN = new Bundesland(9L, "Bayern");
  public static final Bundesland SAARLAND = new Bundesland(10L, "Saarland");
  public static final Bundesland BERLIN = new Bundesland(11L, "Berlin");
  public static final Bundesland BRANDENBURG = new Bundesland(12L, "Brandenburg");
  public static final Bundesland MECKLENBURG_VORPOMMERN = new Bundesland(13L, "Mecklenburg-Vorpommern");
  public static final Bundesland SACHSEN = new Bundesland(14L, "Sachsen");
  public static final Bundesland SACHSEN_ANHALT = new Bundesland(15L, "Sachsen-Anhalt");
  public static final Bundesland THUERINGEN = new Bundesland(16L, "Thüringen");

  /**
   * Private, so the sixteen constants above are the only instances of this class.
   */
  private Bundesland(Long pDatabaseTag, String pDisplayText)
  {
    super(Bundesland.class, pDatabaseTag, pDisplayText);
  }

  /** Der Tarifbereich im Datentraegeraustausch: der Landesschluessel zweistellig, z.B. "05" */
  public String getTarifbereich()
  {
    // %02d pads with a leading zero: NORDRHEIN_WESTFALEN with tag 5 gives "05", while BERLIN with
    // tag 11 stays "11".
    return String.format("%02d", getDatabaseTag());
  }
}
