package dan.stammdaten.businessObjects;

import dan.stammdaten.businessObjects.util.WBSollstornoHistorieTransaktionInterface;

import java.util.ArrayList;

/** Hilfen fuer das Speichern von Historien. */
public final class TransactionHandlerUtil {

	private TransactionHandlerUtil() {
	}

	/**
	 * Passt die Eintraege pSollstornoHistorien an den neuen Eintrag pNeueHistorie an: ganz
	 * ueberdeckte werden storniert, die uebrigen so gekuerzt, dass sie an ihn angrenzen. pHandler
	 * speichert jeden angepassten Eintrag.
	 */
	public static void updateSollstornoHistorien(ArrayList pSollstornoHistorien, Historie pNeueHistorie, TransactionParameter pTransPara,
			WBSollstornoHistorieTransaktionInterface pHandler) throws Exception {
		// Without old entries there is nothing to adjust.
		if (pSollstornoHistorien == null) {
			return;
		}
		for (Object lObject : pSollstornoHistorien) {
			StornierbareHistorie lAlt = (StornierbareHistorie) lObject;
			// True when the old entry starts on or after the start of the new entry.
			boolean lBeginntDanach = !pNeueHistorie.getGueltigVon().isGreaterThan(lAlt.getGueltigVon());
			// True when the new entry is open-ended, or the old entry ends on or before the end of
			// the new entry.
			boolean lEndetDavor = pNeueHistorie.getGueltigBis() == null
					|| (lAlt.getGueltigBis() != null && !lAlt.getGueltigBis().isGreaterThan(pNeueHistorie.getGueltigBis()));
			if (lBeginntDanach && lEndetDavor) {
				lAlt.setStorniert(Boolean.TRUE);
				if (pNeueHistorie instanceof StornierbareHistorie) {
					lAlt.setStornogrund(((StornierbareHistorie) pNeueHistorie).getHistorieStornogrund());
				}
			} else if (!lBeginntDanach) {
				// The old entry starts earlier and is cut to end the day before the new one
				// starts. Example: the new entry starts on day 10, so the old one now ends on day
				// 9.
				lAlt.setGueltigBis(pNeueHistorie.getGueltigVon().getPreviousDay());
			} else {
				// Reached only if the new entry has an end, because an open end makes lEndetDavor
				// true. The old entry then starts the day after that end.
				lAlt.setGueltigVon(pNeueHistorie.getGueltigBis().getNextDay());
			}
			pHandler.update((BusinessObject) lAlt, pTransPara, TransactionParameter.getDanConnection(pTransPara));
		}
	}
}
