/*
 * Bank record BKNBK; the country is always DE, and without a bank connection IBAN, BIC and holder
 * stay empty.
 */
package dan.finanz.interfaces.sap_AWOBraunschweig;

/** Bankverbindung des Bewohners */
public class SAP_AWOBraunschweigPersonenBKNBK extends SAP_AWOBraunschweigPersonenSatz
{
	public SAP_AWOBraunschweigPersonenBKNBK(SAP_AWOBraunschweigFibu pFibu)
	{
		super(pFibu, "BKNBK");
		feld("BANKS", 3, true, pF -> "DE");
		feld("IBAN", 34, false, pF -> iBankverbindung == null ? null : iBankverbindung.getIban());
		// BIC comes from the bank's BANK_BIC value, empty when no bank is linked.
		feld("BIC", 11, false, pF -> (iBankverbindung == null || iBankverbindung.getBank() == null) ? null : iBankverbindung.getBank().getValue("BANK_BIC"));
		feld("KOINH", 60, false, pF -> iBankverbindung == null ? null : iBankverbindung.getKontoinhaber());
	}
}
