package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.util.WBSollstornoHistorieTransaktionInterface;

/** Speichert den stornierten oder gekuerzten Eintrag in der laufenden Transaktion. */
public class WBSollstornoHistorieTransaktionDefault implements WBSollstornoHistorieTransaktionInterface {

	@Override
	public void update(BusinessObject pSollstornoHistorie, TransactionParameter pTransPara, DanConnection pDanConnection) throws Exception {
		pSollstornoHistorie.save(pTransPara);
	}
}
