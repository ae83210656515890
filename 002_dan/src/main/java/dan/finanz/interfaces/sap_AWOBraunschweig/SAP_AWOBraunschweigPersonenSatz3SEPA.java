/*
 * SEPA mandate record with reference, signature date, IBAN and type; every field reads
 * iBankverbindung directly, so it needs an account whose bank connection is set.
 */
package dan.finanz.interfaces.sap_AWOBraunschweig;

/** SEPA-Lastschriftmandat des Bewohners */
public class SAP_AWOBraunschweigPersonenSatz3SEPA extends SAP_AWOBraunschweigPersonenSatz
{
	public SAP_AWOBraunschweigPersonenSatz3SEPA(SAP_AWOBraunschweigFibu pFibu)
	{
		super(pFibu, "SEPA");
		feld("MNDID", 35, true, pF -> iBankverbindung.getMandatsreferenz());
		feld("SIGDT", 10, true, pF -> iBankverbindung.getMandatsDatum());
		feld("IBAN", 34, true, pF -> iBankverbindung.getIban());
		feld("TYP", 10, false, pF -> iBankverbindung.getLastschriftTyp());
	}
}
