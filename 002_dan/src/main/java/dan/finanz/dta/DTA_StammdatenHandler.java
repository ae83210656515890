package dan.finanz.dta;

import java.util.List;

import dan.stammdaten.businessObjects.BudgetPosition;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.DanDate;
import dan.util.DanUtil;

/** Stammdaten fuer den Datenaustausch mit den Kassen (DTA) */
public class DTA_StammdatenHandler {

	/**
	 * Die Leistungsart (SGB XI) einer Rechnungsposition: die an ihrer Leistung hinterlegte; null, wenn die
	 * Leistung keine hat. Die Budgetpositionen und das Datum der Rechnung aendern sie nicht.
	 */
	public String ermittleLeistungsart(RechnungsPosition pPosition, List<BudgetPosition> pBudgetPositionen, DanDate pRechnungBis) {
		// Returns null without a Leistung or with an empty Leistungsart. Otherwise the value is
		// trimmed, e.g. " 12 " becomes "12".
		Leistung lLeistung = pPosition.getLeistung();
		if (lLeistung == null || DanUtil.isEmpty(lLeistung.getLeistungsart())) {
			return null;
		}
		return lLeistung.getLeistungsart().trim();
	}
}
