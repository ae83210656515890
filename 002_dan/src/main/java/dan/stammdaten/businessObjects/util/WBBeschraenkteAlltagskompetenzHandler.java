package dan.stammdaten.businessObjects.util;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.SGBXI_45A_Historie;
import dan.util.DanDate;

import java.util.HashSet;
import java.util.List;

/** Welche Bewohner einer Liste am Stichtag in ihrer Alltagskompetenz eingeschraenkt sind (45a SGB XI), mit einer Abfrage fuer alle. */
public class WBBeschraenkteAlltagskompetenzHandler {

	/**
	 * Only IDs are kept. A resident who was not in the constructor's list is always reported
	 * false.
	 */
	private final HashSet<Long> iBewohnerIds = new HashSet<>();

	public WBBeschraenkteAlltagskompetenzHandler(List<Bewohner> pBewohner, DanDate pStichtag) throws Exception {
		// An empty list skips the query.
		if (!pBewohner.isEmpty()) {
			for (SGBXI_45A_Historie lHistorie : SGBXI_45A_Historie.queryHistorien(BusinessObjectUtil.getDanConnection(), pBewohner, pStichtag)) {
				iBewohnerIds.add(lHistorie.getBewohner().getId());
			}
		}
	}

	public boolean isBeschraenkteAlltagskompetenz(Bewohner pBewohner) {
		return iBewohnerIds.contains(pBewohner.getId());
	}
}
