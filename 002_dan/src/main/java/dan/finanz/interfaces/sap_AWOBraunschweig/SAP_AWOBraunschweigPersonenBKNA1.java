/*
 * Address record BKNA1 for the account set via setPersonenkontoBankverbindung: the recipient's
 * street, postcode and city, the account group from setKontengruppe, and the country fixed to DE.
 */
package dan.finanz.interfaces.sap_AWOBraunschweig;

/** Anschrift des Empfaengers */
public class SAP_AWOBraunschweigPersonenBKNA1 extends SAP_AWOBraunschweigPersonenSatz
{
	public SAP_AWOBraunschweigPersonenBKNA1(SAP_AWOBraunschweigFibu pFibu)
	{
		super(pFibu, "BKNA1");
		feld("KTOKD", 4, true, pF -> iKontengruppe);
		feld("STRAS", 35, false, pF -> iEmpfaenger.getStrasse());
		feld("PSTLZ", 10, false, pF -> iEmpfaenger.getPostleitzahl());
		feld("ORT01", 35, false, pF -> iEmpfaenger.getOrt());
		feld("LAND1", 3, true, pF -> "DE");
	}

	/** DEBI: Stammdaten des Debitors, MAHN: Empfaenger der Mahnungen */
	public void setKontengruppe(String pKontengruppe)
	{
		iKontengruppe = pKontengruppe;
	}
}
