/*
 * Checks the weight in a vital sign against the earliest weight of the same resident in the three
 * or six months before it. Each public method passes its month count and the matching percentage
 * limit from WBGewichtsaenderungHandlerLogik to pruefe. pruefe loads that one earlier row and
 * hands both weights to the logic object for the comparison.
 */
package dan.zippzapp.pflegedok.util;

import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Vitalwert;

import de.danprodukte.amboff.util.vital.WBGewichtsaenderungHandlerLogik;
import de.danprodukte.amboff.util.vital.WBGewichtsaenderungHandlerLogik.GewichtsAenderungResult;

import java.util.ArrayList;

/** Prueft das Gewicht eines Vitalwerts gegen das frueheste der Monate davor (Grenzen: WBGewichtsaenderungHandlerLogik). */
public class WBGewichtsaenderungHandler {

	/**
	 * Does the percentage comparison; this class only finds the earlier weight to compare against.
	 */
	private final WBGewichtsaenderungHandlerLogik iLogik = new WBGewichtsaenderungHandlerLogik();

	public GewichtsAenderungResult pruefeGewichtsaenderungInDreiMonaten(Vitalwert pVitalwert, Bewohner pBewohner, boolean pNurAbnahme) throws Exception {
		return pruefe(pVitalwert, pBewohner, 3, WBGewichtsaenderungHandlerLogik.GRENZE_DREI_MONATE_PROZENT, pNurAbnahme);
	}

	public GewichtsAenderungResult pruefeGewichtsaenderungInSechsMonaten(Vitalwert pVitalwert, Bewohner pBewohner, boolean pNurAbnahme) throws Exception {
		return pruefe(pVitalwert, pBewohner, 6, WBGewichtsaenderungHandlerLogik.GRENZE_SECHS_MONATE_PROZENT, pNurAbnahme);
	}

	/** null, wenn der Bewohner in den pMonate Monaten vor dem Vitalwert kein Gewicht hat */
	private GewichtsAenderungResult pruefe(Vitalwert pVitalwert, Bewohner pBewohner, int pMonate, double pGrenzeProzent, boolean pNurAbnahme) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Vitalwert.class);
		// Only rows of this resident that are not cancelled and carry a weight count. The lower
		// date bound is inclusive and the upper one exclusive, so the checked value is never its
		// own reference.
		lQuery.setWhereClause("VITA_PERSCLIENT_ID = ? AND VITA_STORNIERT_KZ = ? AND VITA_GEWICHT IS NOT NULL AND VITA_DATUM >= ? AND VITA_DATUM < ?",
				pBewohner.getId(), Boolean.FALSE, pVitalwert.getDatum().getPreviousMonth(pMonate), pVitalwert.getDatum());
		// Ascending dates with a single row read yield the oldest weight in the window, so the
		// change spans the whole period.
		lQuery.setOrderByClause(" ORDER BY VITA_DATUM");
		lQuery.setMaxRowReading(1);
		ArrayList<Vitalwert> lFrueher = lQuery.executeQuery();
		// Callers must handle null.
		return lFrueher.isEmpty() ? null : iLogik.pruefe(lFrueher.get(0).getGewicht(), pVitalwert.getGewicht(), pGrenzeProzent, pNurAbnahme);
	}
}
