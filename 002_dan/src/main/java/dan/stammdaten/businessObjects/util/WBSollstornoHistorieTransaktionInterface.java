package dan.stammdaten.businessObjects.util;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionParameter;

/** Speichert einen Eintrag einer Historie, den ein neuer Eintrag storniert oder gekuerzt hat. */
public interface WBSollstornoHistorieTransaktionInterface {

	/**
	 * pSollstornoHistorie is the existing entry being stored, not the new entry that cancelled or
	 * shortened it.
	 */
	void update(BusinessObject pSollstornoHistorie, TransactionParameter pTransPara, DanConnection pDanConnection) throws Exception;
}
