// Stand-in for the outside care-rules library (not available): the rule for a serious change of body weight.
package de.danprodukte.amboff.util.vital;

/**
 * Eine Gewichtsaenderung ist gravierend, wenn sie in drei Monaten mehr als 5 % oder in sechs Monaten mehr als 10 % des
 * frueheren Gewichts betraegt.
 */
public class WBGewichtsaenderungHandlerLogik
{
  public static final double GRENZE_DREI_MONATE_PROZENT = 5d;
  public static final double GRENZE_SECHS_MONATE_PROZENT = 10d;

  /** Das Ergebnis einer Pruefung */
  public static class GewichtsAenderungResult
  {
    private final boolean iVeraenderung;

    GewichtsAenderungResult(boolean pVeraenderung)
    {
      iVeraenderung = pVeraenderung;
    }

    /** Ueberschreitet die Aenderung die Grenze? */
    public boolean isVeraenderung()
    {
      return iVeraenderung;
    }
  }

  /**
   * Vergleicht pGewichtAktuell mit pGewichtFrueher (kg) gegen die Grenze pGrenzeProzent; pNurAbnahme: nur eine Abnahme
   * zaehlt. null, wenn ein Gewicht fehlt oder das fruehere nicht positiv ist.
   */
  public GewichtsAenderungResult pruefe(Double pGewichtFrueher, Double pGewichtAktuell, double pGrenzeProzent, boolean pNurAbnahme)
  {
    if (pGewichtFrueher == null || pGewichtAktuell == null || pGewichtFrueher.doubleValue() <= 0d)
      return null;
    double lProzent = (pGewichtAktuell.doubleValue() - pGewichtFrueher.doubleValue()) * 100d / pGewichtFrueher.doubleValue();
    return new GewichtsAenderungResult(pNurAbnahme ? -lProzent > pGrenzeProzent : Math.abs(lProzent) > pGrenzeProzent);
  }
}
