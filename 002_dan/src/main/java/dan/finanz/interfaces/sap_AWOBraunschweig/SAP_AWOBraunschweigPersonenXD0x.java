package dan.finanz.interfaces.sap_AWOBraunschweig;

/** Kontaktsatz: Kontengruppe, Name des Empfaengers, Name 2 der Kontoinhaber des Kontos, wenn er ein anderer ist */
public class SAP_AWOBraunschweigPersonenXD0x extends SAP_AWOBraunschweigPersonenSatz
{
	public SAP_AWOBraunschweigPersonenXD0x(SAP_AWOBraunschweigFibu pFibu)
	{
		super(pFibu, "XD01");
		feld("KTOKD", 4, true, pF -> iKontengruppe);
		feld("NAME1", 35, true, pF -> iEmpfaenger.getNachnameVorname());
		// NAME2 stays empty when the recipient is the account's own person; otherwise it names the
		// account's person.
		feld("NAME2", 35, false, pF -> iEmpfaenger.equals(iPersonenkonto.getPerson()) ? null : iPersonenkonto.getPerson().getNachnameVorname());
	}

	/** DEBI: Stammdaten des Debitors, MAHN: Empfaenger der Mahnungen */
	public void setKontengruppe(String pKontengruppe)
	{
		iKontengruppe = pKontengruppe;
	}
}
