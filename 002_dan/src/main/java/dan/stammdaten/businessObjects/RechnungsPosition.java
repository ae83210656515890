/*
 * Maps one row of the table RECH_POSITIONEN to a business object. getTableDescription declares
 * each column's name, Java type, length and referenced class, and the typed getters and setters
 * read and write those columns through BusinessObject's getValue and setValue, keyed by the name
 * constants. A few fields that are not columns hold in-memory state for this object, such as the
 * faulty marker, the reduction switch and attached information. Static queries load an invoice's
 * positions with their Leistung joined, reload one position with its share recipient, and collect
 * the invoice IDs of collective invoices with a hand-written SQL statement.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.database.batch.abrechnung.PflegeartCacheInterface;
import dan.database.implementation.DanResultSet;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.KostentraegerSammel;
import dan.util.Leistungstyp;
import dan.util.Money;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Eine Position einer Rechnung: eine Leistung eines Bewohners in einem Zeitraum mit Anzahl, Betrag und Empfaenger. */
public class RechnungsPosition extends BusinessObject implements ErfasstAmVon {

	/**
	 * The table name is used both for the table description and in the raw SQL of
	 * querySammelRechnungIDs.
	 */
	public static final String RECH_POSITIONEN = "RECH_POSITIONEN";
	/**
	 * Each column constant is at once the key for getValue and setValue and the SQL column name,
	 * so renaming one changes both the stored key and the queries built from it.
	 */
	public static final String REPO_RECG_ID = "REPO_RECG_ID";
	public static final String REPO_PERSCLIENT_ID = "REPO_PERSCLIENT_ID";
	public static final String REPO_EMPFAENGER_ID = "REPO_EMPFAENGER_ID";
	public static final String REPO_ANTEIL_EMPF_ID = "REPO_ANTEIL_EMPF_ID";
	public static final String REPO_PERSKOST_ANTEIL_ID = "REPO_PERSKOST_ANTEIL_ID";
	public static final String REPO_LEIS_ID = "REPO_LEIS_ID";
	public static final String REPO_VELE_ID = "REPO_VELE_ID";
	public static final String REPO_REGE_ID = "REPO_REGE_ID";
	public static final String REPO_RABW_ID = "REPO_RABW_ID";
	public static final String REPO_STORNO_VON_ID = "REPO_STORNO_VON_ID";
	public static final String REPO_VEGR_ID = "REPO_VEGR_ID";
	public static final String REPO_ENGR_ID = "REPO_ENGR_ID";
	public static final String REPO_BEZEICHNUNG = "REPO_BEZEICHNUNG";
	public static final String REPO_LEISTUNGS_NR = "REPO_LEISTUNGS_NR";
	public static final String REPO_GUELTIG_VON = "REPO_GUELTIG_VON";
	public static final String REPO_GUELTIG_BIS = "REPO_GUELTIG_BIS";
	public static final String REPO_ANZAHL = "REPO_ANZAHL";
	public static final String REPO_EINHEIT = "REPO_EINHEIT";
	public static final String REPO_BETRAG = "REPO_BETRAG";
	public static final String REPO_GESAMT_SUMME = "REPO_GESAMT_SUMME";
	public static final String REPO_ZUZAHLUNG = "REPO_ZUZAHLUNG";
	public static final String REPO_BETRAG_PK = "REPO_BETRAG_PK";
	public static final String REPO_ORIG_BETRAG = "REPO_ORIG_BETRAG";
	public static final String REPO_ORIG_EINHEIT = "REPO_ORIG_EINHEIT";
	public static final String REPO_MAX_BETRAG_EMPF = "REPO_MAX_BETRAG_EMPF";
	public static final String REPO_MINDERUNGSFAKTOR = "REPO_MINDERUNGSFAKTOR";
	public static final String REPO_KOSTENTRAEGER = "REPO_KOSTENTRAEGER";
	public static final String REPO_KOSTENSTELLE = "REPO_KOSTENSTELLE";
	public static final String REPO_KOSTENART = "REPO_KOSTENART";
	public static final String REPO_SORTIER_NR = "REPO_SORTIER_NR";
	public static final String REPO_PFLA_ID = "REPO_PFLA_ID";
	public static final String REPO_INFO_POS_KZ = "REPO_INFO_POS_KZ";
	public static final String REPO_REGELMAESSIG_KZ = "REPO_REGELMAESSIG_KZ";
	public static final String REPO_IN_PLANUNG_ANZEIGEN_KZ = "REPO_IN_PLANUNG_ANZEIGEN_KZ";
	public static final String REPO_REST_KURZZEIT = "REPO_REST_KURZZEIT";
	public static final String REPO_REST_KURZZEIT_TAGE = "REPO_REST_KURZZEIT_TAGE";
	public static final String REPO_ALTE_ID = "REPO_ALTE_ID";
	public static final String REPO_ERFASST_AM = "REPO_ERFASST_AM";
	public static final String REPO_ERFASST_VON = "REPO_ERFASST_VON";
	public static final String REPO_VWG_EINNAHME_KZ = "REPO_VWG_EINNAHME_KZ";

	/**
	 * The no-argument constructor creates a position without an ID; the Long constructor hands the
	 * ID to BusinessObject.
	 */
	public RechnungsPosition() {
	}

	public RechnungsPosition(Long pId) {
		super(pId);
	}

	/**
	 * Builds a fresh description on every call. The boolean third argument of ColumnDescription is
	 * false only for the resident, the Leistung and GueltigVon; every other column passes true.
	 */
	public static TableDescription getTableDescription() throws Exception {
		// The explicit cast of null to DanUserAuthorization is what selects this TableDescription
		// constructor overload; an uncast null could be ambiguous between overloads.
		TableDescription lTable = new TableDescription(RECH_POSITIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungsPosition");
		// The alias REPO is the same prefix that every column constant of this class carries.
		lTable.setAlias("REPO");
		lTable.setCorrespondingClass(RechnungsPosition.class);
		// Columns given a business-object class such as Rechnung or Person hold references, and
		// the matching getters cast getValue to that class. The ID columns here have length 15.
		lTable.addColumn(new ColumnDescription(REPO_RECG_ID, lTable, true, 15, Rechnung.class));
		lTable.addColumn(new ColumnDescription(REPO_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(REPO_EMPFAENGER_ID, lTable, true, 15, Person.class));
		lTable.addColumn(new ColumnDescription(REPO_ANTEIL_EMPF_ID, lTable, true, 15, Person.class));
		lTable.addColumn(new ColumnDescription(REPO_PERSKOST_ANTEIL_ID, lTable, true, 15, Person.class));
		lTable.addColumn(new ColumnDescription(REPO_LEIS_ID, lTable, false, 15, Leistung.class));
		lTable.addColumn(new ColumnDescription(REPO_VELE_ID, lTable, true, 15, VereinbarteLeistung.class));
		lTable.addColumn(new ColumnDescription(REPO_REGE_ID, lTable, true, 15, RechnungsSteuer.class));
		lTable.addColumn(new ColumnDescription(REPO_RABW_ID, lTable, true, 15, RechnungsAbwesenheit.class));
		// A self-reference: a cancellation position points to the position it cancels, and
		// isStornoPosition only checks that this column is set.
		lTable.addColumn(new ColumnDescription(REPO_STORNO_VON_ID, lTable, true, 15, RechnungsPosition.class));
		// The two reason columns are written by the two setVeraenderungsgrund overloads and read
		// together by getVeraenderungsgrund.
		lTable.addColumn(new ColumnDescription(REPO_VEGR_ID, lTable, true, 15, Veraenderungsgrund.class));
		lTable.addColumn(new ColumnDescription(REPO_ENGR_ID, lTable, true, 15, Entlassungsgrund.class));
		lTable.addColumn(new ColumnDescription(REPO_BEZEICHNUNG, lTable, true, 100, String.class));
		lTable.addColumn(new ColumnDescription(REPO_LEISTUNGS_NR, lTable, true, 20, String.class));
		lTable.addColumn(new ColumnDescription(REPO_GUELTIG_VON, lTable, false, DanDate.class));
		// GueltigBis may stay empty; querySammelRechnungIDs treats an empty end as an open period.
		lTable.addColumn(new ColumnDescription(REPO_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(REPO_ANZAHL, lTable, true, Double.class));
		lTable.addColumn(new ColumnDescription(REPO_EINHEIT, lTable, true, 4, Einheit.class));
		lTable.addColumn(new ColumnDescription(REPO_BETRAG, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(REPO_GESAMT_SUMME, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(REPO_ZUZAHLUNG, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(REPO_BETRAG_PK, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(REPO_ORIG_BETRAG, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(REPO_ORIG_EINHEIT, lTable, true, 4, Einheit.class));
		lTable.addColumn(new ColumnDescription(REPO_MAX_BETRAG_EMPF, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(REPO_MINDERUNGSFAKTOR, lTable, true, Double.class));
		// The cost-bearer kind is stored with length 2 and is matched in querySammelRechnungIDs
		// against the database tags of a KostentraegerSammel.
		lTable.addColumn(new ColumnDescription(REPO_KOSTENTRAEGER, lTable, true, 2, KostentraegerArt.class));
		lTable.addColumn(new ColumnDescription(REPO_KOSTENSTELLE, lTable, true, 10, Long.class));
		lTable.addColumn(new ColumnDescription(REPO_KOSTENART, lTable, true, 10, Long.class));
		lTable.addColumn(new ColumnDescription(REPO_SORTIER_NR, lTable, true, 5, Long.class));
		// The Pflegeart is kept as a plain Long rather than a reference class, so isVollstationaer
		// has to resolve it through a cache.
		lTable.addColumn(new ColumnDescription(REPO_PFLA_ID, lTable, true, 15, Long.class));
		lTable.addColumn(new ColumnDescription(REPO_INFO_POS_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(REPO_REGELMAESSIG_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(REPO_IN_PLANUNG_ANZEIGEN_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(REPO_REST_KURZZEIT, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(REPO_REST_KURZZEIT_TAGE, lTable, true, 5, Long.class));
		lTable.addColumn(new ColumnDescription(REPO_ALTE_ID, lTable, true, 15, Long.class));
		// Among the DanDate columns, only the capture date gets setZeitSpeichern(true); GueltigVon
		// and GueltigBis are added without it.
		ColumnDescription lRepoErfasstAm = new ColumnDescription(REPO_ERFASST_AM, lTable, true, DanDate.class);
		lRepoErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lRepoErfasstAm);
		lTable.addColumn(new ColumnDescription(REPO_ERFASST_VON, lTable, true, 30, String.class));
		lTable.addColumn(new ColumnDescription(REPO_VWG_EINNAHME_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	/**
	 * Every getter casts the stored value to the column's declared type and returns null when the
	 * column is empty.
	 */
	public Rechnung getRechnung() {
		return (Rechnung) getValue(REPO_RECG_ID);
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(REPO_PERSCLIENT_ID);
	}

	public Person getRechnungsEmpfaenger() {
		return (Person) getValue(REPO_EMPFAENGER_ID);
	}

	public Person getAnteilEmpfaenger() {
		return (Person) getValue(REPO_ANTEIL_EMPF_ID);
	}

	public Leistung getLeistung() {
		return (Leistung) getValue(REPO_LEIS_ID);
	}

	public VereinbarteLeistung getVereinbarteLeistung() {
		return (VereinbarteLeistung) getValue(REPO_VELE_ID);
	}

	public RechnungsSteuer getRechnungsSteuer() {
		return (RechnungsSteuer) getValue(REPO_REGE_ID);
	}

	public RechnungsAbwesenheit getRechnungsAbwesenheit() {
		return (RechnungsAbwesenheit) getValue(REPO_RABW_ID);
	}

	public RechnungsPosition getStornoVon() {
		return (RechnungsPosition) getValue(REPO_STORNO_VON_ID);
	}

	public String getBezeichnung() {
		return (String) getValue(REPO_BEZEICHNUNG);
	}

	public String getLeistungsNummer() {
		return (String) getValue(REPO_LEISTUNGS_NR);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(REPO_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(REPO_GUELTIG_BIS);
	}

	public Double getAnzahl() {
		return (Double) getValue(REPO_ANZAHL);
	}

	public Einheit getEinheit() {
		return (Einheit) getValue(REPO_EINHEIT);
	}

	public Money getBetrag() {
		return (Money) getValue(REPO_BETRAG);
	}

	public Money getGesamtSumme() {
		return (Money) getValue(REPO_GESAMT_SUMME);
	}

	public Money getZuzahlung() {
		return (Money) getValue(REPO_ZUZAHLUNG);
	}

	public Money getBetragPflegekasse() {
		return (Money) getValue(REPO_BETRAG_PK);
	}

	public KostentraegerArt getKostentraegerArt() {
		return (KostentraegerArt) getValue(REPO_KOSTENTRAEGER);
	}

	public Long getKostenstelle() {
		return (Long) getValue(REPO_KOSTENSTELLE);
	}

	public Long getKostenart() {
		return (Long) getValue(REPO_KOSTENART);
	}

	public Long getSortierNr() {
		return (Long) getValue(REPO_SORTIER_NR);
	}

	public Money getRestanspruchKurzzeit() {
		return (Money) getValue(REPO_REST_KURZZEIT);
	}

	public Long getRestanspruchKurzzeitTage() {
		return (Long) getValue(REPO_REST_KURZZEIT_TAGE);
	}

	public Long getAlteID() {
		return (Long) getValue(REPO_ALTE_ID);
	}

	public DanDate getErfasstAm() {
		return (DanDate) getValue(REPO_ERFASST_AM);
	}

	public String getErfasstVon() {
		return (String) getValue(REPO_ERFASST_VON);
	}

	/**
	 * Setters write the value unchanged through setValue, with no checks of their own.
	 */
	public void setRechnung(Rechnung pWert) {
		setValue(REPO_RECG_ID, pWert);
	}

	public void setBewohner(Bewohner pWert) {
		setValue(REPO_PERSCLIENT_ID, pWert);
	}

	public void setRechnungsEmpfaenger(Person pWert) {
		setValue(REPO_EMPFAENGER_ID, pWert);
	}

	public void setLeistung(Leistung pWert) {
		setValue(REPO_LEIS_ID, pWert);
	}

	public void setVereinbarteLeistung(VereinbarteLeistung pWert) {
		setValue(REPO_VELE_ID, pWert);
	}

	public void setRechnungsSteuer(RechnungsSteuer pWert) {
		setValue(REPO_REGE_ID, pWert);
	}

	public void setRechnungsAbwesenheit(RechnungsAbwesenheit pWert) {
		setValue(REPO_RABW_ID, pWert);
	}

	/** Ist die (Verwahrgeld-)Position eine Einnahme der Verwahrgeldkasse (sonst eine Ausgabe)? */
	public Boolean getIstVerwahrgeldEinnahme() {
		return (Boolean) getValue(REPO_VWG_EINNAHME_KZ);
	}

	public void setIstVerwahrgeldEinnahme(Boolean pWert) {
		setValue(REPO_VWG_EINNAHME_KZ, pWert);
	}

	public void setBezeichnung(String pWert) {
		setValue(REPO_BEZEICHNUNG, pWert);
	}

	public void setLeistungsNummer(String pWert) {
		setValue(REPO_LEISTUNGS_NR, pWert);
	}

	public void setGueltigVon(DanDate pWert) {
		setValue(REPO_GUELTIG_VON, pWert);
	}

	public void setGueltigBis(DanDate pWert) {
		setValue(REPO_GUELTIG_BIS, pWert);
	}

	public void setAnzahl(Double pWert) {
		setValue(REPO_ANZAHL, pWert);
	}

	public void setEinheit(Einheit pWert) {
		setValue(REPO_EINHEIT, pWert);
	}

	public void setBetrag(Money pWert) {
		setValue(REPO_BETRAG, pWert);
	}

	public void setGesamtSumme(Money pWert) {
		setValue(REPO_GESAMT_SUMME, pWert);
	}

	public void setZuzahlung(Money pWert) {
		setValue(REPO_ZUZAHLUNG, pWert);
	}

	public void setBetragPflegekasse(Money pWert) {
		setValue(REPO_BETRAG_PK, pWert);
	}

	public void setMaxBetragEmpfaenger(Money pWert) {
		setValue(REPO_MAX_BETRAG_EMPF, pWert);
	}

	public void setMinderungsfaktor(Double pWert) {
		setValue(REPO_MINDERUNGSFAKTOR, pWert);
	}

	public void setKostentraegerArt(KostentraegerArt pWert) {
		setValue(REPO_KOSTENTRAEGER, pWert);
	}

	public void setKostenstelle(Long pWert) {
		setValue(REPO_KOSTENSTELLE, pWert);
	}

	public void setKostenart(Long pWert) {
		setValue(REPO_KOSTENART, pWert);
	}

	public void setSortierNr(Long pWert) {
		setValue(REPO_SORTIER_NR, pWert);
	}

	/**
	 * This ID is what isVollstationaer resolves and what the optional Pflegeart filter of
	 * querySammelRechnungIDs compares against.
	 */
	public void setPflegeartIdFuerAbrechnung(Long pWert) {
		setValue(REPO_PFLA_ID, pWert);
	}

	/** Ob die Pflegeart der Position (aus pCache) vollstationaer ist; ohne Pflegeart nicht */
	public boolean isVollstationaer(PflegeartCacheInterface pCache) {
		Long lPflegeartId = (Long) getValue(REPO_PFLA_ID);
		try {
			// The && short-circuits, so with no Pflegeart ID the result is false and pCache is
			// never touched.
			return lPflegeartId != null && pCache.getPflegeart(lPflegeartId).isVollstationaer();
		} catch (Exception pEx) {
			// Checked exceptions from the cache lookup are rethrown unchecked so that callers need
			// no throws clause.
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	public void setRegelmaessig(Boolean pWert) {
		setValue(REPO_REGELMAESSIG_KZ, pWert);
	}

	public void setInLeistungsplanungAnzeigen(Boolean pWert) {
		setValue(REPO_IN_PLANUNG_ANZEIGEN_KZ, pWert);
	}

	public void setErfasstAm(DanDate pWert) {
		setValue(REPO_ERFASST_AM, pWert);
	}

	public void setErfasstVon(String pWert) {
		setValue(REPO_ERFASST_VON, pWert);
	}

	/**
	 * These fields are not columns of getTableDescription; they live only in this object.
	 */
	private boolean iFehlerhaft;
	/**
	 * Reduction is allowed unless setIsMindernAllowed(false) is called.
	 */
	private boolean iMindernAllowed = true;
	private boolean iSuppressFaktor;
	private boolean iZuzahlungsPosition;
	/**
	 * Stays null until the first addRechnungsInformationen call, so getRechnungsInformationen can
	 * return null.
	 */
	private ArrayList<RechnungsInformation> iRechnungsInformationen;
	private ArrayList<BudgetPosition> iBudgetPositionen;

	public Long getBewohnerId() {
		// Returns null when no resident is set; otherwise the resident's ID.
		return getBewohner() == null ? null : getBewohner().getId();
	}

	/**
	 * Boxes the primitive through Double.valueOf; a call with a double argument, such as
	 * setMinderungsfaktor(0.5), picks this overload and not the Double one.
	 */
	public void setMinderungsfaktor(double pFaktor) {
		setValue(REPO_MINDERUNGSFAKTOR, Double.valueOf(pFaktor));
	}

	public boolean getIsInfoPosition() {
		// Only a stored TRUE counts; both null and FALSE give false.
		return Boolean.TRUE.equals(getValue(REPO_INFO_POS_KZ));
	}

	/** Ob die Position in der Leistungsplanung angezeigt wird (ohne Angabe ja) */
	public boolean getInLeistungsplanungAnzeigen() {
		// Inverted default: only an explicit FALSE hides the position, and a null shows it.
		return !Boolean.FALSE.equals(getValue(REPO_IN_PLANUNG_ANZEIGEN_KZ));
	}

	/** Der Grund der Veraenderung: ein Veraenderungs- oder ein Entlassungsgrund */
	public Veraenderungsgrund getVeraenderungsgrund() {
		// A Veraenderungsgrund takes precedence over an Entlassungsgrund when both are set; if
		// neither is set the result is null.
		return getValue(REPO_VEGR_ID) != null ? (Veraenderungsgrund) getValue(REPO_VEGR_ID) : (Veraenderungsgrund) getValue(REPO_ENGR_ID);
	}

	/**
	 * The overload is chosen by the argument's static type, and each one writes only its own
	 * column. Setting an Entlassungsgrund therefore does not clear an earlier Veraenderungsgrund,
	 * which would still win when read.
	 */
	public void setVeraenderungsgrund(Veraenderungsgrund pGrund) {
		setValue(REPO_VEGR_ID, pGrund);
	}

	public void setVeraenderungsgrund(Entlassungsgrund pGrund) {
		setValue(REPO_ENGR_ID, pGrund);
	}

	/** Die vereinbarte Leistung, aus der die Informationsposition entstand */
	public VereinbarteLeistung getVereinbarteLeistungOriginalFuerInfoPosition() {
		return getVereinbarteLeistung();
	}

	/** Die Position storniert eine andere */
	public boolean isStornoPosition() {
		return getValue(REPO_STORNO_VON_ID) != null;
	}

	/** Ob die Zuzahlung nach der neuen Kostenaufteilung (ab ihrem Gueltig-von) berechnet ist */
	public boolean isNeueZuzahlung(KostenaufteilungID47370_GueltigVon pKostenaufteilung) {
		// pKostenaufteilung must be non-null; the test depends only on this position's GueltigVon.
		return pKostenaufteilung.isActive(getGueltigVon());
	}

	/** In der Leistungsplanung: die Position konnte nicht richtig berechnet werden */
	public boolean isFehlerhaft() {
		return iFehlerhaft;
	}

	/**
	 * Only sets the flag to true; nothing in this class resets it.
	 */
	public void setFehlerhaft() {
		iFehlerhaft = true;
	}

	public boolean isMindernAllowed() {
		return iMindernAllowed;
	}

	public void setIsMindernAllowed(boolean pAllowed) {
		iMindernAllowed = pAllowed;
	}

	public void setSuppressFaktor(boolean pSuppress) {
		iSuppressFaktor = pSuppress;
	}

	public void setisZuzahlungsPosition(boolean pZuzahlung) {
		iZuzahlungsPosition = pZuzahlung;
	}

	public ArrayList<RechnungsInformation> getRechnungsInformationen() {
		return iRechnungsInformationen;
	}

	public void addRechnungsInformationen(RechnungsInformation pInformation) {
		// The list is created lazily, so positions without information carry no empty list.
		if (iRechnungsInformationen == null) {
			iRechnungsInformationen = new ArrayList<>();
		}
		iRechnungsInformationen.add(pInformation);
	}

	/** Die Positionen der Rechnung mit Leistung, Bewohner und Empfaenger */
	public static ArrayList<RechnungsPosition> queryRechnungsPositionenMitLeistungen(Long pRechnungId, DanConnection pDanConnection) throws Exception {
		// Joins the Leistung so that each returned position carries its Leistung, which
		// queryInkontinenzmittelMehrkostenPositionen reads for its type.
		QueryDefinition lQuery = new QueryDefinition(RechnungsPosition.class);
		lQuery.addJoinQuery(REPO_LEIS_ID, new QueryDefinition(Leistung.class));
		lQuery.setWhereClause(REPO_RECG_ID + " = ?", pRechnungId);
		// Sorting by resident, then sort number, then start date groups the positions per resident
		// in their sort order.
		lQuery.setOrderByClause(" ORDER BY " + REPO_PERSCLIENT_ID + ", " + REPO_SORTIER_NR + ", " + REPO_GUELTIG_VON);
		return lQuery.executeQuery(pDanConnection);
	}

	/** Die Position pPosition neu gelesen, mit ganzem Anteilsempfaenger (Person) */
	public static RechnungsPosition getRechnungsPositionMitAnteilsEmpfaenger(RechnungsPosition pPosition, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(RechnungsPosition.class);
		lQuery.addJoinQuery(REPO_ANTEIL_EMPF_ID, new QueryDefinition(Person.class));
		lQuery.setWhereClause("REPO_ID = ?", pPosition.getId());
		ArrayList<RechnungsPosition> lListe = lQuery.executeQuery(pDanConnection);
		// get(0) throws IndexOutOfBoundsException when no row has this REPO_ID, for example for a
		// position without a stored ID.
		return lListe.get(0);
	}

	/** Die Positionen der Rechnung fuer den Rechnungsdruck */
	public static ArrayList<RechnungsPosition> queryPositionenFuerRechnungsReport(Long pRechnungId) throws Exception {
		// Same query as queryRechnungsPositionenMitLeistungen, run on the connection from
		// BusinessObjectUtil.
		return queryRechnungsPositionenMitLeistungen(pRechnungId, BusinessObjectUtil.getDanConnection());
	}

	/** Die Positionen derselben Rechnung und desselben Bewohners zu Inkontinenzmittel-Mehrkosten (Leistungstyp der Leistung Inkontinenzmittel Mehrkosten) */
	public static ArrayList<RechnungsPosition> queryInkontinenzmittelMehrkostenPositionen(RechnungsPosition pPosition) throws Exception {
		ArrayList<RechnungsPosition> lListe = new ArrayList<>();
		// Rereads every position of the same invoice, so pPosition must have an invoice with an
		// ID.
		for (RechnungsPosition lPosition : queryRechnungsPositionenMitLeistungen(pPosition.getRechnung().getId(), BusinessObjectUtil.getDanConnection())) {
			// Excludes pPosition itself by equals, keeps only positions of the same resident (IDs
			// compared with DanUtil.equals), and matches the Leistungstyp against a freshly
			// created incontinence-extra-costs type on each pass.
			if (!lPosition.equals(pPosition) && DanUtil.equals(lPosition.getBewohnerId(), pPosition.getBewohnerId())
					&& Leistungstyp.createTypInkontinenzmittelMehrkosten().equals(lPosition.getLeistung().getLeistungstyp())) {
				lListe.add(lPosition);
			}
		}
		return lListe;
	}

	/** Die Budgetpositionen, die die Abrechnung zu dieser Position erzeugt hat (noch nicht gespeichert) */
	public ArrayList<BudgetPosition> getBudgetPosition() {
		return iBudgetPositionen;
	}

	public void setRestanspruchKurzzeit(Money pWert) {
		setValue(REPO_REST_KURZZEIT, pWert);
	}

	public void setRestanspruchKurzzeitTage(Long pWert) {
		setValue(REPO_REST_KURZZEIT_TAGE, pWert);
	}

	/**
	 * Die IDs der Sammelrechnungen (Rechnungen, die nicht dem Bewohner selbst gelten), die Positionen
	 * des Bewohners an Kostentraeger der Auswahl pSammel im Zeitraum [pVon, pBis] enthalten; pPflegeart
	 * schraenkt auf die Positionen dieser Pflegeart ein (null: alle).
	 */
	public static ArrayList<Long> querySammelRechnungIDs(Bewohner pBewohner, KostentraegerSammel pSammel, Pflegeart pPflegeart, DanDate pVon, DanDate pBis)
			throws Exception {
		// The values must follow the placeholder order: the resident ID twice, then pBis for the
		// start bound and pVon for the end bound. This is an overlap test: a position valid from
		// day 5 to day 20 is found for the range 10 to 30, because 5 <= 30 and 20 >= 10.
		ArrayList<Object> lWerte = new ArrayList<>(List.of(pBewohner.getId(), pBewohner.getId(), pBis, pVon));
		// One placeholder per tag follows, so the tag values are appended right after the four
		// fixed ones.
		ArrayList<String> lArten = pSammel.getDatabaseTagsAsArrayList();
		lWerte.addAll(lArten);
		// An invoice counts as collective when it has no resident or a different resident from
		// pBewohner. DISTINCT returns each invoice ID once, however many of its positions match.
		String lSql = "SELECT DISTINCT REPO_RECG_ID FROM " + RECH_POSITIONEN + " JOIN RECHNUNGEN ON RECG_ID = REPO_RECG_ID WHERE " + REPO_PERSCLIENT_ID
				+ " = ? AND (RECG_PERSCLIENT_ID IS NULL OR RECG_PERSCLIENT_ID <> ?) AND " + REPO_GUELTIG_VON + " <= ? AND (" + REPO_GUELTIG_BIS
				+ " IS NULL OR " + REPO_GUELTIG_BIS + " >= ?) AND " + REPO_KOSTENTRAEGER + " IN (" + String.join(", ", Collections.nCopies(lArten.size(), "?")) + ")";
		// The Pflegeart condition comes last in the SQL, so its value is appended after the tags
		// to keep the binding order.
		if (pPflegeart != null) {
			lSql += " AND " + REPO_PFLA_ID + " = ?";
			lWerte.add(pPflegeart.getId());
		}
		ArrayList<Long> lIds = new ArrayList<>();
		DanConnection lDanConnection = BusinessObjectUtil.getDanConnection();
		DanResultSet lResult = lDanConnection.executeQuery(lSql, lWerte);
		// The finally block closes the result set even when reading a row throws.
		try {
			while (lResult.next()) {
				// REPO_RECG_ID is read with getLongNotNull.
				lIds.add(lResult.getLongNotNull("REPO_RECG_ID"));
			}
		} finally {
			lResult.close();
		}
		return lIds;
	}

	/**
	 * Empty fields appear as "null" in the text because of string concatenation.
	 */
	public String toStringDebug() {
		return getLeistungsNummer() + " " + getBezeichnung() + " " + getGueltigVon() + "-" + getGueltigBis() + " Anzahl " + getAnzahl() + " Betrag " + getBetrag() + " "
				+ getKostentraegerArt() + " an " + getRechnungsEmpfaenger();
	}
}
