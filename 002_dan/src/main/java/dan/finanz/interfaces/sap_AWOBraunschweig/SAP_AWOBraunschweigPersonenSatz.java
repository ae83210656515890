/*
 * Base of the debtor-file records: each subclass starts with its record type and KUNNR, then adds
 * its own fields. Those fields read the account, recipient and bank connection held here.
 */
package dan.finanz.interfaces.sap_AWOBraunschweig;

import dan.finanz.interfaces.Bankverbindung;
import dan.finanz.interfaces.Personenkonto;
import dan.finanz.interfaces.util.SAPSatz;
import dan.stammdaten.businessObjects.Person;

/** Ein Satz der Debitorendatei (Batch-Input Debitoren): Konto, Rechnungsempfaenger, Bankverbindung und Kontengruppe */
abstract class SAP_AWOBraunschweigPersonenSatz extends SAPSatz<SAP_AWOBraunschweigFibu>
{
	protected Personenkonto iPersonenkonto;
	protected Person iEmpfaenger;
	protected Bankverbindung iBankverbindung;
	protected String iKontengruppe;

	protected SAP_AWOBraunschweigPersonenSatz(SAP_AWOBraunschweigFibu pFibu, String pSatzart)
	{
		super(pFibu);
		feld("SATZART", 5, true, pF -> pSatzart);
		feld("KUNNR", 10, true, pF -> iPersonenkonto.getKontonummer());
	}

	/**
	 * Call before each record is written, since KUNNR reads iPersonenkonto without a null check;
	 * the bank connection may be null only for records that check it.
	 */
	public void setPersonenkontoBankverbindung(Personenkonto pPersonenkonto, Person pEmpfaenger, Bankverbindung pBankverbindung)
	{
		iPersonenkonto = pPersonenkonto;
		iEmpfaenger = pEmpfaenger;
		iBankverbindung = pBankverbindung;
	}

	@Override
	protected String getMeldungPflichtfeldFehlt(String pFeld)
	{
		return iFibu.getPersonenkontoMessageFehlt(iPersonenkonto, pFeld);
	}
}
