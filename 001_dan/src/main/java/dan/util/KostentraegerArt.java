/*
 * Cost-bearer kinds as fixed constants, each with a two-letter tag and a display text. The
 * constants are private, so callers reach them through the create... methods, which return the
 * shared constants rather than new objects. Callers can also use createKostentraegerArt, which
 * looks up a stored tag through the inherited getInstance. esKannNurEinenGeben classifies a kind
 * by equality against five of the constants.
 */
package dan.util;

/** Art des Kostentraegers einer Leistung, Rechnung oder Beziehung (gespeichert als Kuerzel mit 2 Zeichen). */
public class KostentraegerArt extends UtilStringTypAdapter
{
  /**
   * Each construction passes this class, the tag and the text to the superclass;
   * KostentraegerSammel repeats these tags as plain strings, so a changed tag must be changed
   * there too.
   */
  private static final KostentraegerArt PFLEGEKASSE = new KostentraegerArt("PK", "Pflegekasse");
  private static final KostentraegerArt SOZIALHILFE = new KostentraegerArt("SH", "Sozialhilfe");
  private static final KostentraegerArt KRANKENKASSE = new KostentraegerArt("KK", "Krankenkasse");
  private static final KostentraegerArt SELBSTZAHLER = new KostentraegerArt("SZ", "Selbstzahler");
  private static final KostentraegerArt SONSTIGE = new KostentraegerArt("SO", "Sonstige");
  private static final KostentraegerArt SONSTIGE_PERSON = new KostentraegerArt("SP", "Sonstige Person");
  private static final KostentraegerArt RENTENSTELLE = new KostentraegerArt("RS", "Rentenstelle");
  private static final KostentraegerArt INKONTINENZ = new KostentraegerArt("IK", "Inkontinenz");
  private static final KostentraegerArt BEIHILFE = new KostentraegerArt("BH", "Beihilfe");

  private KostentraegerArt(String pDatabaseTag, String pDisplayText)
  {
    super(KostentraegerArt.class, pDatabaseTag, pDisplayText);
  }

  /** Die Art zum gespeicherten Kuerzel (null, wenn es keine gibt) */
  public static KostentraegerArt createKostentraegerArt(String pDatabaseTag)
  {
    // Delegates to the inherited getInstance for this class, e.g. "SH" yields the social-welfare
    // constant.
    return getInstance(KostentraegerArt.class, pDatabaseTag);
  }

  public static KostentraegerArt createPflegekasseKostentraegerArt()
  {
    // Despite the create prefix, nothing is created; every call returns the same constant.
    return PFLEGEKASSE;
  }

  public static KostentraegerArt createSozialhilfeKostentraegerArt()
  {
    return SOZIALHILFE;
  }

  public static KostentraegerArt createKrankenkasseKostentraegerArt()
  {
    return KRANKENKASSE;
  }

  public static KostentraegerArt createSelbstzahlerKostentraegerArt()
  {
    return SELBSTZAHLER;
  }

  public static KostentraegerArt createSonstigeKostentraegerArt()
  {
    return SONSTIGE;
  }

  public static KostentraegerArt createSonstigePersonKostentraegerArt()
  {
    return SONSTIGE_PERSON;
  }

  public static KostentraegerArt createRentenstelleKostentraegerArt()
  {
    return RENTENSTELLE;
  }

  public static KostentraegerArt createInkontinenzKostentraegerArt()
  {
    return INKONTINENZ;
  }

  public static KostentraegerArt createBeihilfeKostentraegerArt()
  {
    return BEIHILFE;
  }

  /**
   * Hat ein Bewohner von dieser Art hoechstens einen Kostentraeger (er selbst, seine Pflege- oder Krankenkasse, sein
   * Sozialamt, seine Beihilfestelle)? Sonstige, Rentenstellen und Inkontinenz-Traeger kann es mehrfach geben.
   */
  public static boolean esKannNurEinenGeben(KostentraegerArt pArt)
  {
    // The constant is the receiver of equals, so a null pArt gives false instead of an exception.
    // SONSTIGE, SONSTIGE_PERSON, RENTENSTELLE and INKONTINENZ also give false.
    return SELBSTZAHLER.equals(pArt) || PFLEGEKASSE.equals(pArt) || KRANKENKASSE.equals(pArt) || SOZIALHILFE.equals(pArt)
        || BEIHILFE.equals(pArt);
  }
}
