package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.util.WBSollstornoHistorieTransaktionInterface;

/**
 * Speichert den stornierten oder gekuerzten Eintrag in der laufenden Transaktion, mit den Parametern
 * des neuen Eintrags ausser der Liste der Soll-Storno-Historien (die gilt nur fuer den neuen).
 */
public class WBSollstornoHistorieTransaktionDefault implements WBSollstornoHistorieTransaktionInterface {

	@Override
	public void update(BusinessObject pSollstornoHistorie, TransactionParameter pTransPara, DanConnection pDanConnection) throws Exception {
		// A fresh map, so removing the history list below leaves the caller's pTransPara
		// unchanged. A null pTransPara gives an empty map.
		TransactionParameter<Object, Object> lPara = new TransactionParameter<>();
		if (pTransPara != null) {
			lPara.putAll(pTransPara);
			// The history list belongs only to the new entry (see the class comment), so it is
			// left out when the cancelled or shortened entry is saved.
			lPara.remove("SOLLSTORNO_HISTORIEN");
		}
		// This is set outside the null check, so lPara carries pDanConnection even when pTransPara
		// is null.
		lPara.setDanConnection(pDanConnection);
		pSollstornoHistorie.save(lPara);
	}
}
