/*
 * Remembers the bed assignments per resident and period for the lifetime of the object, so each
 * combination is queried once. Later calls with the same combination return the same list
 * instance.
 */
package dan.finanz.interfaces;

import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.HashMap;

/** Die Bettenbelegungen (mit Zimmer) je Bewohner und Zeitraum, einmal gelesen */
public class BettenbelegungCache
{
	private final HashMap<String, ArrayList<Bettenbelegung>> iBelegungen = new HashMap<String, ArrayList<Bettenbelegung>>();

	/** Die Belegungen im Zeitraum nach Beginn; ohne Zeitraum (null, null) alle */
	public ArrayList<Bettenbelegung> getBettenbelegung(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception
	{
		// Null bounds appear as "null" in the key, while the query gets the earliest date or
		// 31.12.9999 instead. An open bound and an explicit one are therefore cached separately.
		String lKey = pBewohner.getId() + "#" + pVon + "#" + pBis;
		ArrayList<Bettenbelegung> lBelegungen = iBelegungen.get(lKey);
		if (lBelegungen == null)
		{
			ArrayList<Bewohner> lBewohnerListe = new ArrayList<Bewohner>(1);
			lBewohnerListe.add(pBewohner);
			lBelegungen = Bettenbelegung.queryBettenbelegungenKomplett(lBewohnerListe, pVon == null ? DanDate.BEGINN_DER_ZEITRECHNUNG : pVon,
				pBis == null ? new DanDate(31, 12, 9999) : pBis);
			iBelegungen.put(lKey, lBelegungen);
		}
		return lBelegungen;
	}
}
