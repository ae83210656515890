package dan.finanz.interfaces.sap_AWOBraunschweig;

/** Mahndaten: Buchungskreis und Kontengruppe der Mahnung */
public class SAP_AWOBraunschweigPersonenBKNB5 extends SAP_AWOBraunschweigPersonenSatz
{
	public SAP_AWOBraunschweigPersonenBKNB5(SAP_AWOBraunschweigFibu pFibu)
	{
		super(pFibu, "BKNB5");
		feld("BUKRS", 4, true, pF -> pF.getFiBuParameterValue("MANDANT_FIBU_SAP_AWO_BUCHUNGSKREIS"));
		// Mandatory field: without setKontengruppe the value stays null, formats as empty and
		// write throws an ExportException.
		feld("KTOKD", 4, true, pF -> iKontengruppe);
	}

	/** DEBI: Stammdaten des Debitors, MAHN: Empfaenger der Mahnungen */
	public void setKontengruppe(String pKontengruppe)
	{
		iKontengruppe = pKontengruppe;
	}
}
