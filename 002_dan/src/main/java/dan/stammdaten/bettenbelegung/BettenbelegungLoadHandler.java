package dan.stammdaten.bettenbelegung;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.Bett;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.WhereBedingung;
import dan.stammdaten.businessObjects.Wohnbereich;
import dan.stammdaten.businessObjects.Wohneinheit;
import dan.stammdaten.businessObjects.Wohngruppe;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Liest die Betten (mit Wohneinheit, Wohngruppe und Wohnbereich) und ihre nicht stornierten Belegungen im Zeitraum
 * [pVon, pBis] (beide Pflicht). Wohnbereich, Wohngruppe und Mandant schraenken die Betten ein (null: alle).
 */
public class BettenbelegungLoadHandler {

	/**
	 * Filled once by the constructor. The getter returns this list itself, so a change made by a
	 * caller shows up in every later call.
	 */
	private final ArrayList<BettenbelegungObject> iBelegungsObjects = new ArrayList<BettenbelegungObject>();

	/**
	 * @param pNurFreieBetten nur Betten ohne Belegung im Zeitraum
	 * @param pNurBelegteBetten nur Betten mit Belegung im Zeitraum
	 * @param pOhneBewohner Belegungen dieses Bewohners zaehlen nicht (null: alle zaehlen)
	 * @param pMitGesperrtenBetten auch Betten, die im ganzen Zeitraum gesperrt sind
	 * @param pNachBezeichnung nach Wohneinheit und Bett sortiert, sonst in der Reihenfolge der Anlage
	 */
	public BettenbelegungLoadHandler(DanConnection pDanConnection, DanDate pVon, DanDate pBis, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe,
			boolean pNurFreieBetten, boolean pNurBelegteBetten, Mandant pMandant, Bewohner pOhneBewohner, boolean pMitGesperrtenBetten,
			boolean pNachBezeichnung) throws Exception {
		QueryDefinition lWohngruppe = new QueryDefinition(Wohngruppe.class);
		lWohngruppe.addJoinQuery(Wohngruppe.WOGR_WOBE_ID, new QueryDefinition(Wohnbereich.class));
		QueryDefinition lWohneinheit = new QueryDefinition(Wohneinheit.class);
		lWohneinheit.addJoinQuery(Wohneinheit.WOEI_WOGR_ID, lWohngruppe);
		QueryDefinition lBettQuery = new QueryDefinition(Bett.class);
		lBettQuery.addJoinQuery(Bett.BETT_WOEI_ID, lWohneinheit);
		WhereBedingung lWhere = new WhereBedingung();
		if (pMandant != null) {
			// The where texts use the aliases BETT, WOEI and WOGR, which exist only through the
			// join chain built above. Removing a join breaks the condition that uses its alias.
			lWhere.add("BETT.BETT_MAND_ID = ?", pMandant.getId());
		}
		if (pWohngruppe != null) {
			lWhere.add("WOEI." + Wohneinheit.WOEI_WOGR_ID + " = ?", pWohngruppe.getId());
		}
		if (pWohnbereich != null) {
			lWhere.add("WOGR." + Wohngruppe.WOGR_WOBE_ID + " = ?", pWohnbereich.getId());
		}
		// Without Mandant, Wohngruppe and Wohnbereich no condition is set, and all beds are read.
		lBettQuery.setNeedsAWhereClause(false);
		if (!lWhere.getText().isEmpty()) {
			lWhere.setzeIn(lBettQuery);
		}
		// Together with the LinkedHashMap this keeps the beds in BETT_ID order. That is the result
		// order unless pNachBezeichnung is set.
		lBettQuery.setOrderByClause(" ORDER BY BETT.BETT_ID");
		LinkedHashMap<Long, BettenbelegungObject> lBetten = new LinkedHashMap<Long, BettenbelegungObject>();
		for (Bett lBett : lBettQuery.<Bett>executeQuery(pDanConnection)) {
			lBetten.put(lBett.getId(), new BettenbelegungObject(lBett));
		}
		// With no beds the Belegung query is skipped, so the IN list below is never empty.
		if (!lBetten.isEmpty()) {
			QueryDefinition lBelegungQuery = new QueryDefinition(Bettenbelegung.class);
			new WhereBedingung().add("BEBE_STORNIERT_KZ = ?", Boolean.FALSE).addZeitraum(Bettenbelegung.BEBE_BELEGT_VON, Bettenbelegung.BEBE_BELEGT_BIS, pVon, pBis)
					.addIn(Bettenbelegung.BEBE_BETT_ID, lBetten.keySet()).setzeIn(lBelegungQuery);
			// Each bed's Belegungen end up in order of their start.
			lBelegungQuery.setOrderByClause(" ORDER BY " + Bettenbelegung.BEBE_BELEGT_VON);
			for (Bettenbelegung lBelegung : lBelegungQuery.<Bettenbelegung>executeQuery(pDanConnection)) {
				// The excluded Bewohner is filtered out here, so his Belegungen also do not count
				// when deciding below whether a bed is free or occupied.
				if (pOhneBewohner == null || !pOhneBewohner.getId().equals(lBelegung.getBewohner().getId())) {
					// Never null, because the IN condition limits the Belegungen to beds in the
					// map.
					lBetten.get(lBelegung.getBett().getId()).addBelegung(lBelegung);
				}
			}
		}
		for (BettenbelegungObject lObject : lBetten.values()) {
			boolean lBelegt = !lObject.getBelegungen().isEmpty();
			// If both pNurFreieBetten and pNurBelegteBetten are set, every bed is skipped.
			if ((pNurFreieBetten && lBelegt) || (pNurBelegteBetten && !lBelegt) || (!pMitGesperrtenBetten && isGesperrtImZeitraum(lObject, pVon, pBis))) {
				continue;
			}
			iBelegungsObjects.add(lObject);
		}
		if (pNachBezeichnung) {
			// Compared as text: a null becomes "null", and numbers sort by their digits, e.g. "10"
			// before "9".
			iBelegungsObjects.sort(Comparator.comparing((BettenbelegungObject pObject) -> String.valueOf(pObject.getBett().getWohneinheit().getNummer()))
					.thenComparing(pObject -> String.valueOf(pObject.getBett().getBezeichnung())));
		}
	}

	/** Ob das Bett an jedem Tag von pVon bis pBis gesperrt ist */
	private static boolean isGesperrtImZeitraum(BettenbelegungObject pObject, DanDate pVon, DanDate pBis) {
		// One check per calendar day, e.g. from the 1st to the 3rd three days are checked. If pVon
		// lies after pBis, no day is checked and the bed counts as gesperrt.
		for (DanDate lTag = pVon.getStartOfDay(); !lTag.isGreaterThan(pBis); lTag = lTag.getNextDay()) {
			if (!pObject.isBettGesperrtAm(lTag)) {
				return false;
			}
		}
		return true;
	}

	/** Die Betten mit ihren Belegungen */
	public ArrayList<BettenbelegungObject> getBelegungsObjectsListe() {
		return iBelegungsObjects;
	}
}
