/*
 * Marks a resident for transfer to the care-documentation interface when the account number or any
 * of four billing and bank columns differ between the old and the new resident object. It does
 * this by writing the timestamp carried by pUpdateReturn into the resident's transfer-timestamp
 * column through DMLCommand.updateZZTimestamp. pAlterBewohner must not be null.
 */
package dan.database.batch.zippzappinterface.schnittstelleID87361;

import dan.database.DanConnection;
import dan.database.implementation.UpdateReturn;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.util.DanUtil;

/**
 * Schnittstelle 87361 zur Pflegedokumentation: sie uebernimmt auch Debitorennummer und Bankverbindung (Lastschrift) der Bewohner;
 * aendern sich diese, wird der Bewohner ueber den Uebertragungs-Zeitstempel zur Uebertragung vorgemerkt.
 */
public class SchnittstelleID87361_ZippZapp
{
	private static final String[] SPALTEN = { "RECHNUNG_BANK_ID", "PERS_KONTOINHABER", "PERS_BANKIBAN_RECHN", "PERS_LASTSCHRIFTTYP" };

	public static void setZippZappTimestampUpdate(Bewohner pBewohner, Bewohner pAlterBewohner, TransactionParameter pTransPara, UpdateReturn pUpdateReturn)
			throws Exception
	{
		boolean lGeaendert = DanUtil.hasValueChanged(pAlterBewohner.getFibuKontoNr(), pBewohner.getFibuKontoNr());
		for (String lSpalte : SPALTEN)
		{
			// The non-short-circuit |= still compares every column after the first change is
			// found, and keeps the flag true once it is set.
			lGeaendert |= DanUtil.hasValueChanged(pAlterBewohner.getValue(lSpalte), pBewohner.getValue(lSpalte));
		}
		if (lGeaendert)
		{
			// The mark uses the table description of the resident itself, so the column names
			// follow that table's alias.
			DanConnection.getDanConnection(pTransPara).getStammdatenUpdate().updateZZTimestamp(pTransPara, pBewohner.getMyTableDescription(),
					pUpdateReturn.getTimestamp(), pBewohner.getId());
		}
	}
}
