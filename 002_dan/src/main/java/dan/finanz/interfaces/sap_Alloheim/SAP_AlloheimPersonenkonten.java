/*
 * Builds one DEBSD customer master record per call from the account, recipient and bank connection
 * set just before via setPersonenkontoBankverbindung. The fields are instance initialisers, run
 * right after the SAPSatz constructor. Their lambdas read the three fields only when the record is
 * evaluated, so the same instance serves every account. Company code and reconciliation account
 * come from the Mandant's MANDANT_FIBU_SAP_ALLOHEIM parameters.
 */
package dan.finanz.interfaces.sap_Alloheim;

import dan.finanz.interfaces.Bankverbindung;
import dan.finanz.interfaces.Personenkonto;
import dan.finanz.interfaces.util.SAPSatz;
import dan.stammdaten.businessObjects.Person;

/**
 * Debitorenstammsatz (DEBSD): Buchungskreis, Konto, Name des Rechnungsempfaengers (Name 2: Kontoinhaber des Kontos, wenn
 * er ein anderer ist), Anschrift, Abstimmkonto, Zahlweg (E: Lastschrift, U: Ueberweisung) und Bank mit SEPA-Mandat.
 */
public class SAP_AlloheimPersonenkonten extends SAPSatz<SAP_AlloheimFibu>
{
	private Personenkonto iPersonenkonto;
	private Person iEmpfaenger;
	private Bankverbindung iBankverbindung;

	public final Feld BUKRS = feld("BUKRS", 4, true, pFibu -> pFibu.getFiBuParameterValue("MANDANT_FIBU_SAP_ALLOHEIM_BUCHUNGSKREIS"));
	public final Feld KUNNR = feld("KUNNR", 10, true, pFibu -> iPersonenkonto.getKontonummer());
	public final Feld NAME1 = feld("NAME1", 35, true, pFibu -> iEmpfaenger.getNachnameVorname());
	/**
	 * Name 2 is filled only when the recipient differs from the account's person; it then carries
	 * the account person's name.
	 */
	public final Feld NAME2 = feld("NAME2", 35, false,
		pFibu -> iEmpfaenger.equals(iPersonenkonto.getPerson()) ? null : iPersonenkonto.getPerson().getNachnameVorname());
	public final Feld STRAS = feld("STRAS", 35, false, pFibu -> iEmpfaenger.getStrasse());
	public final Feld PSTLZ = feld("PSTLZ", 10, false, pFibu -> iEmpfaenger.getPostleitzahl());
	public final Feld ORT01 = feld("ORT01", 35, false, pFibu -> iEmpfaenger.getOrt());
	public final Feld AKONT = feld("AKONT", 10, true, pFibu -> pFibu.getFiBuParameterValue("MANDANT_FIBU_SAP_ALLOHEIM_ABSTIMMKONTO"));
	/**
	 * Not required here; without a bank connection, or with no direct debit allowed, the value is
	 * U.
	 */
	public final Feld ZWELS = feld("ZWELS", 1, false, pFibu -> (iBankverbindung != null && iBankverbindung.isLastschriftErlaubt()) ? "E" : "U");
	public final Feld IBAN = feld("IBAN", 34, false, pFibu -> iBankverbindung == null ? null : iBankverbindung.getIban());
	public final Feld BIC = feld("BIC", 11, false,
		pFibu -> (iBankverbindung == null || iBankverbindung.getBank() == null) ? null : iBankverbindung.getBank().getValue("BANK_BIC"));
	/**
	 * Mandate reference and date are written whenever a bank connection exists, whether or not
	 * direct debit is allowed.
	 */
	public final Feld MNDID = feld("MNDID", 35, false, pFibu -> iBankverbindung == null ? null : iBankverbindung.getMandatsreferenz());
	public final Feld SIGDT = feld("SIGDT", 10, false, pFibu -> iBankverbindung == null ? null : iBankverbindung.getMandatsDatum());

	public SAP_AlloheimPersonenkonten(SAP_AlloheimFibu pFibu)
	{
		super(pFibu);
	}

	/** Das Konto, sein Rechnungsempfaenger (Anschrift) und dessen Bankverbindung (oder null) fuer den naechsten Satz */
	public void setPersonenkontoBankverbindung(Personenkonto pPersonenkonto, Person pEmpfaenger, Bankverbindung pBankverbindung)
	{
		iPersonenkonto = pPersonenkonto;
		iEmpfaenger = pEmpfaenger;
		iBankverbindung = pBankverbindung;
	}

	@Override
	protected String getMeldungPflichtfeldFehlt(String pFeld)
	{
		// The Fibu builds the message from the account and the field name.
		return iFibu.getPersonenkontoMessageFehlt(iPersonenkonto, pFeld);
	}
}
