/*
 * Maps one row of CLIENT_ANGEHOERIGE, which links a resident to a related person. Each row also
 * holds bank and SEPA data for direct debits, an accounting number, a priority, and flags for
 * invoice copies, notification, the care transfer form, invoice format and heirship. Getters and
 * setters read and write the columns through getValue and setValue. save writes a new or changed
 * related person before the row itself, in the same transaction. The static lookups either list
 * all relationships of a resident, joined with the person and sorted by priority, or fetch the one
 * relationship between a resident and a person, with or without the bank joined.
 */
package dan.stammdaten.businessObjects;

import dan.util.versions.AngehoerigenBeziehungVersion;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.lastschrift.LastschriftTyp;

import java.util.ArrayList;

/** Die Beziehung eines Bewohners zu einem Angehoerigen (Verwandtschaft, Bankverbindung fuer Lastschriften, Benachrichtigung). */
public class AngehoerigenBeziehung extends BusinessObject {

	public static final String CLIENT_ANGEHOERIGE = "CLIENT_ANGEHOERIGE";
	public static final String CLAN_PERSCLIENT_ID = "CLAN_PERSCLIENT_ID";
	public static final String CLAN_ANGEHOER_ID = "CLAN_ANGEHOER_ID";
	public static final String CLAN_BANK_ID = "CLAN_BANK_ID";
	public static final String CLAN_BANK_IBAN = "CLAN_BANK_IBAN";
	public static final String CLAN_KONTOINHABER = "CLAN_KONTOINHABER";
	public static final String CLAN_SEPA_MANDATSREFERENZ = "CLAN_SEPA_MANDATSREFERENZ";
	public static final String CLAN_SEPA_MANDATS_DATUM = "CLAN_SEPA_MANDATS_DATUM";
	public static final String CLAN_LASTSCHRIFTTYP = "CLAN_LASTSCHRIFTTYP";
	public static final String CLAN_LASTSCHR_KZ = "CLAN_LASTSCHR_KZ";
	public static final String CLAN_BEMERKUNG = "CLAN_BEMERKUNG";
	public static final String CLAN_FIBU_KONTO_NR = "CLAN_FIBU_KONTO_NR";
	public static final String CLAN_PRIORITAET = "CLAN_PRIORITAET";
	public static final String CLAN_RECHKOPIE_KZ = "CLAN_RECHKOPIE_KZ";
	public static final String CLAN_BENACHRICH_KZ = "CLAN_BENACHRICH_KZ";
	public static final String CLAN_PFLEGEUEB_KZ = "CLAN_PFLEGEUEB_KZ";
	public static final String CLAN_RECHNUNGSFORMAT_KZ = "CLAN_RECHNUNGSFORMAT_KZ";
	public static final String CLAN_ZIPPZAPP_ID = "CLAN_ZIPPZAPP_ID";
	public static final String CLAN_VERSION = "CLAN_VERSION";
	public static final String CLAN_VERW_ID = "CLAN_VERW_ID";
	public static final String CLAN_IST_ERBE_KZ = "CLAN_IST_ERBE_KZ";

	public AngehoerigenBeziehung() {
	}

	public AngehoerigenBeziehung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_ANGEHOERIGE, (DanUserAuthorization) null, "stammdaten", "onlyItem.angehoerigenBeziehung");
		lTable.setAlias("CLAN");
		lTable.setCorrespondingClass(AngehoerigenBeziehung.class);
		lTable.addColumn(new ColumnDescription(CLAN_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLAN_ANGEHOER_ID, lTable, true, 15, Angehoeriger.class));
		lTable.addColumn(new ColumnDescription(CLAN_BANK_ID, lTable, true, 15, Bank.class));
		// 34 characters is the longest IBAN the IBAN standard allows.
		lTable.addColumn(new ColumnDescription(CLAN_BANK_IBAN, lTable, true, 34, String.class));
		lTable.addColumn(new ColumnDescription(CLAN_KONTOINHABER, lTable, true, 50, String.class));
		// 35 characters is the maximum length of a SEPA mandate reference.
		lTable.addColumn(new ColumnDescription(CLAN_SEPA_MANDATSREFERENZ, lTable, true, 35, String.class));
		lTable.addColumn(new ColumnDescription(CLAN_SEPA_MANDATS_DATUM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(CLAN_LASTSCHRIFTTYP, lTable, true, 4, LastschriftTyp.class));
		lTable.addColumn(new ColumnDescription(CLAN_LASTSCHR_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLAN_BEMERKUNG, lTable, true, 2000, String.class));
		lTable.addColumn(new ColumnDescription(CLAN_FIBU_KONTO_NR, lTable, true, 15, Long.class));
		lTable.addColumn(new ColumnDescription(CLAN_PRIORITAET, lTable, true, 3, Long.class));
		lTable.addColumn(new ColumnDescription(CLAN_RECHKOPIE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLAN_BENACHRICH_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLAN_PFLEGEUEB_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLAN_RECHNUNGSFORMAT_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLAN_ZIPPZAPP_ID, lTable, true, 15, Long.class));
		lTable.addColumn(new ColumnDescription(CLAN_VERSION, lTable, true, 5, AngehoerigenBeziehungVersion.class));
		lTable.addColumn(new ColumnDescription(CLAN_VERW_ID, lTable, true, 15, Verwandtschaftsgrad.class));
		lTable.addColumn(new ColumnDescription(CLAN_IST_ERBE_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(CLAN_PERSCLIENT_ID);
	}

	/** Eine neue oder geaenderte Person der Beziehung wird mit ihr (in derselben Transaktion) gespeichert */
	@Override
	public void save(TransactionParameter pTransPara) throws Exception {
		// The person is skipped when the relationship is marked for deletion, when there is none,
		// or when it is already stored and unchanged. Otherwise it is saved first with the same
		// TransactionParameter, so both writes share one transaction and the person row is written
		// before the relationship row that refers to it.
		if (!isShouldBeDeleted() && getAngehoeriger() != null && (getAngehoeriger().getId() == null || getAngehoeriger().isValueChanged())) {
			getAngehoeriger().save(pTransPara);
		}
		// super.save then handles the relationship row itself.
		super.save(pTransPara);
	}

	public Angehoeriger getAngehoeriger() {
		return (Angehoeriger) getValue(CLAN_ANGEHOER_ID);
	}

	public Bank getBank() {
		return (Bank) getValue(CLAN_BANK_ID);
	}

	public String getBankIban() {
		return (String) getValue(CLAN_BANK_IBAN);
	}

	public String getKontoinhaber() {
		return (String) getValue(CLAN_KONTOINHABER);
	}

	public String getSepaMandatsReferenz() {
		return (String) getValue(CLAN_SEPA_MANDATSREFERENZ);
	}

	public DanDate getSepaMandatsDatum() {
		return (DanDate) getValue(CLAN_SEPA_MANDATS_DATUM);
	}

	public LastschriftTyp getLastschriftTyp() {
		return (LastschriftTyp) getValue(CLAN_LASTSCHRIFTTYP);
	}

	/**
	 * Returns null when the column is unset, unlike isRechnungsFormat and isErbe, which turn null
	 * into false.
	 */
	public Boolean getLastschrifteinzugErlaubt() {
		return (Boolean) getValue(CLAN_LASTSCHR_KZ);
	}

	public String getBemerkung() {
		return (String) getValue(CLAN_BEMERKUNG);
	}

	public Long getBewohnerbeziehungFibuNummer() {
		return (Long) getValue(CLAN_FIBU_KONTO_NR);
	}

	public Long getPrioritaet() {
		return (Long) getValue(CLAN_PRIORITAET);
	}

	public Boolean getRechnungskopieErwuenscht() {
		return (Boolean) getValue(CLAN_RECHKOPIE_KZ);
	}

	public Boolean sollBenachrichtigtWerden() {
		return (Boolean) getValue(CLAN_BENACHRICH_KZ);
	}

	public Boolean getInPflegeueberleitungsbogenUebernehmen() {
		return (Boolean) getValue(CLAN_PFLEGEUEB_KZ);
	}

	public boolean isRechnungsFormat() {
		// Boolean.TRUE.equals maps both null and FALSE to false, so callers get a primitive
		// boolean without a null check.
		return Boolean.TRUE.equals(getValue(CLAN_RECHNUNGSFORMAT_KZ));
	}

	public Long getZippZappId() {
		return (Long) getValue(CLAN_ZIPPZAPP_ID);
	}

	public AngehoerigenBeziehungVersion getVersion() {
		return (AngehoerigenBeziehungVersion) getValue(CLAN_VERSION);
	}

	/**
	 * The caller chooses the version; nothing in this class fills it in automatically.
	 */
	public void setVersion(AngehoerigenBeziehungVersion pVersion) {
		setValue(CLAN_VERSION, pVersion);
	}

	public Verwandtschaftsgrad getVerwandtschaftsgrad() {
		return (Verwandtschaftsgrad) getValue(CLAN_VERW_ID);
	}

	public boolean isErbe() {
		// Same null-to-false rule as isRechnungsFormat.
		return Boolean.TRUE.equals(getValue(CLAN_IST_ERBE_KZ));
	}

	public void setBewohner(Bewohner pWert) {
		setValue(CLAN_PERSCLIENT_ID, pWert);
	}

	public void setAngehoeriger(Angehoeriger pWert) {
		setValue(CLAN_ANGEHOER_ID, pWert);
	}

	public void setBank(Bank pWert) {
		setValue(CLAN_BANK_ID, pWert);
	}

	public void setBankIban(String pWert) {
		setValue(CLAN_BANK_IBAN, pWert);
	}

	public void setKontoinhaber(String pWert) {
		setValue(CLAN_KONTOINHABER, pWert);
	}

	public void setSepaMandatsReferenz(String pWert) {
		setValue(CLAN_SEPA_MANDATSREFERENZ, pWert);
	}

	public void setSepaMandatsDatum(DanDate pWert) {
		setValue(CLAN_SEPA_MANDATS_DATUM, pWert);
	}

	public void setLastschriftTyp(LastschriftTyp pWert) {
		setValue(CLAN_LASTSCHRIFTTYP, pWert);
	}

	public void setLastschrifteinzugErlaubt(Boolean pWert) {
		setValue(CLAN_LASTSCHR_KZ, pWert);
	}

	public void setBemerkung(String pWert) {
		setValue(CLAN_BEMERKUNG, pWert);
	}

	public void setBewohnerbeziehungFibuNummer(Long pWert) {
		setValue(CLAN_FIBU_KONTO_NR, pWert);
	}

	public void setPrioritaet(Long pWert) {
		setValue(CLAN_PRIORITAET, pWert);
	}

	public void setRechnungskopieErwuenscht(Boolean pWert) {
		setValue(CLAN_RECHKOPIE_KZ, pWert);
	}

	public void setSollBenachrichtigtWerden(Boolean pWert) {
		setValue(CLAN_BENACHRICH_KZ, pWert);
	}

	public void setInPflegeueberleitungsbogenUebernehmen(Boolean pWert) {
		setValue(CLAN_PFLEGEUEB_KZ, pWert);
	}

	public void setRechnungsFormat(Boolean pWert) {
		setValue(CLAN_RECHNUNGSFORMAT_KZ, pWert);
	}

	public void setZippZappId(Long pWert) {
		setValue(CLAN_ZIPPZAPP_ID, pWert);
	}

	public void setVerwandtschaftsgrad(Verwandtschaftsgrad pWert) {
		setValue(CLAN_VERW_ID, pWert);
	}

	public void setIsErbe(Boolean pWert) {
		setValue(CLAN_IST_ERBE_KZ, pWert);
	}

	/** Die Beziehungen des Bewohners mit der Person */
	public static ArrayList<AngehoerigenBeziehung> queryAngehoerigenBeziehungen(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(AngehoerigenBeziehung.class);
		// The join loads the related person's data along with each relationship.
		lQuery.addJoinQuery(CLAN_ANGEHOER_ID, new QueryDefinition(Angehoeriger.class));
		lQuery.setWhereClause(CLAN_PERSCLIENT_ID + " = ?", pBewohner);
		// Sorted by CLAN_PRIORITAET ascending, so priority 1 comes before 2; where rows without a
		// priority land depends on the database.
		lQuery.setOrderByClause(" ORDER BY " + CLAN_PRIORITAET);
		return lQuery.executeQuery();
	}

	/** Die Beziehung des Bewohners zur Person pPersonId (ohne Person und Bank), sonst null */
	public static AngehoerigenBeziehung getAngehoerigenBeziehungEinfach(Long pBewohnerId, Long pPersonId) throws Exception {
		// Neither the bank nor the person is joined here.
		return get(pBewohnerId, pPersonId, false);
	}

	/** Die Beziehung des Bewohners zur Person pPersonId mit Bank, sonst null */
	public static AngehoerigenBeziehung getAngehoerigenBeziehungMitBank(Long pBewohnerId, Long pPersonId) throws Exception {
		return get(pBewohnerId, pPersonId, true);
	}

	public static AngehoerigenBeziehung getAngehoerigenBeziehung(Bewohner pBewohner, Long pPersonId) throws Exception {
		// Takes the ID from pBewohner, so a null resident throws a NullPointerException before any
		// query runs.
		return get(pBewohner.getId(), pPersonId, true);
	}

	/**
	 * Shared lookup behind the three public getters; pMitBank decides whether the bank is joined
	 * so that its data come with the row.
	 */
	private static AngehoerigenBeziehung get(Long pBewohnerId, Long pPersonId, boolean pMitBank) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(AngehoerigenBeziehung.class);
		if (pMitBank) {
			lQuery.addJoinQuery(CLAN_BANK_ID, new QueryDefinition(Bank.class));
		}
		lQuery.setWhereClause(CLAN_PERSCLIENT_ID + " = ? AND " + CLAN_ANGEHOER_ID + " = ?", pBewohnerId, pPersonId);
		ArrayList<AngehoerigenBeziehung> lListe = lQuery.executeQuery();
		// No ORDER BY is set, so if a resident has several rows for the same person, which one is
		// returned is not fixed; no match gives null.
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
