package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 259479: Fibu-Nummern der Kostentraeger-Beziehungen aus der Kontonummer des Bewohners (customid.259479). */
public class CustomID259479
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("259479");
  }

  /**
   * Die Fibu-Nummer einer neuen Beziehung: die Kennziffer pNummer der Leistungstraeger-Art vor der Fibu-Kontonummer des
   * Bewohners (aus 10023 und "5" wird 510023); ohne Kontonummer null.
   */
  public static Long getBeziehungDebitorenNummer(Long pFibuKontoNr, String pNummer)
  {
    // The two numbers are joined as text, so a null or non-numeric pNummer, or a result beyond
    // Long range, throws NumberFormatException.
    return pFibuKontoNr == null ? null : Long.valueOf(pNummer + pFibuKontoNr);
  }
}
