/*
 * Company-code record BKNB1; company code and reconciliation account come from the Mandant's AWO
 * parameters.
 */
package dan.finanz.interfaces.sap_AWOBraunschweig;

/** Buchungskreisdaten: Abstimmkonto und Zahlweg (E: Lastschrift, U: Ueberweisung) */
public class SAP_AWOBraunschweigPersonenBKNB1 extends SAP_AWOBraunschweigPersonenSatz
{
	public SAP_AWOBraunschweigPersonenBKNB1(SAP_AWOBraunschweigFibu pFibu)
	{
		super(pFibu, "BKNB1");
		feld("BUKRS", 4, true, pF -> pF.getFiBuParameterValue("MANDANT_FIBU_SAP_AWO_BUCHUNGSKREIS"));
		feld("AKONT", 10, true, pF -> pF.getFiBuParameterValue("MANDANT_FIBU_SAP_AWO_ABSTIMMKONTO"));
		// Without a bank connection, or when direct debit is not allowed, U is written.
		feld("ZWELS", 1, true, pF -> (iBankverbindung != null && iBankverbindung.isLastschriftErlaubt()) ? "E" : "U");
	}
}
