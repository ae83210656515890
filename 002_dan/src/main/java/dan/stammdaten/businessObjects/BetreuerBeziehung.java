/*
 * Maps rows of CLIENT_BETREUER that link a resident to a legal guardian. Each row carries bank
 * data, direct-debit mandate data, an accounting number, a priority and several flags. Getters and
 * setters read and write these column values by name. save stores a new or changed guardian before
 * the row itself. The same table also holds representative rows, which queryBetreuerBeziehungen
 * filters out by IST_VERTRET_VON_ID. The single-row lookups share one private helper that can join
 * the bank.
 */
package dan.stammdaten.businessObjects;

import dan.util.versions.BetreuerBeziehungVersion;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.lastschrift.LastschriftTyp;

import java.util.ArrayList;

/** Die Beziehung eines Bewohners zu seinem gesetzlichen Betreuer (mit Bankverbindung fuer Lastschriften). */
public class BetreuerBeziehung extends BusinessObject {

	public static final String CLIENT_BETREUER = "CLIENT_BETREUER";
	public static final String CLBT_PERSCLIENT_ID = "CLBT_PERSCLIENT_ID";
	public static final String CLBT_BETREUER_ID = "CLBT_BETREUER_ID";
	public static final String CLBT_BANK_ID = "CLBT_BANK_ID";
	public static final String CLBT_BANK_IBAN = "CLBT_BANK_IBAN";
	public static final String CLBT_KONTOINHABER = "CLBT_KONTOINHABER";
	public static final String CLBT_SEPA_MANDATSREFERENZ = "CLBT_SEPA_MANDATSREFERENZ";
	public static final String CLBT_SEPA_MANDATS_DATUM = "CLBT_SEPA_MANDATS_DATUM";
	public static final String CLBT_LASTSCHRIFTTYP = "CLBT_LASTSCHRIFTTYP";
	public static final String CLBT_LASTSCHR_KZ = "CLBT_LASTSCHR_KZ";
	public static final String CLBT_BEMERKUNG = "CLBT_BEMERKUNG";
	public static final String CLBT_FIBU_KONTO_NR = "CLBT_FIBU_KONTO_NR";
	public static final String CLBT_PRIORITAET = "CLBT_PRIORITAET";
	public static final String CLBT_RECHKOPIE_KZ = "CLBT_RECHKOPIE_KZ";
	public static final String CLBT_BENACHRICH_KZ = "CLBT_BENACHRICH_KZ";
	public static final String CLBT_PFLEGEUEB_KZ = "CLBT_PFLEGEUEB_KZ";
	public static final String CLBT_RECHNUNGSFORMAT_KZ = "CLBT_RECHNUNGSFORMAT_KZ";
	public static final String CLBT_ZIPPZAPP_ID = "CLBT_ZIPPZAPP_ID";
	public static final String CLBT_VERSION = "CLBT_VERSION";

	public BetreuerBeziehung() {
	}

	public BetreuerBeziehung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_BETREUER, (DanUserAuthorization) null, "stammdaten", "onlyItem.betreuerBeziehung");
		lTable.setAlias("CLBT");
		lTable.setCorrespondingClass(BetreuerBeziehung.class);
		// Only the resident is mandatory; the guardian, the bank and every other column may be
		// empty.
		lTable.addColumn(new ColumnDescription(CLBT_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLBT_BETREUER_ID, lTable, true, 15, Betreuer.class));
		lTable.addColumn(new ColumnDescription(CLBT_BANK_ID, lTable, true, 15, Bank.class));
		// The IBAN column allows 34 characters, the maximum IBAN length, and the mandate reference
		// allows 35.
		lTable.addColumn(new ColumnDescription(CLBT_BANK_IBAN, lTable, true, 34, String.class));
		lTable.addColumn(new ColumnDescription(CLBT_KONTOINHABER, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(CLBT_SEPA_MANDATSREFERENZ, lTable, true, 35, String.class));
		lTable.addColumn(new ColumnDescription(CLBT_SEPA_MANDATS_DATUM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(CLBT_LASTSCHRIFTTYP, lTable, true, 4, LastschriftTyp.class));
		lTable.addColumn(new ColumnDescription(CLBT_LASTSCHR_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLBT_BEMERKUNG, lTable, true, 2000, String.class));
		lTable.addColumn(new ColumnDescription(CLBT_FIBU_KONTO_NR, lTable, true, 15, Long.class));
		lTable.addColumn(new ColumnDescription(CLBT_PRIORITAET, lTable, true, 3, Long.class));
		lTable.addColumn(new ColumnDescription(CLBT_RECHKOPIE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLBT_BENACHRICH_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLBT_PFLEGEUEB_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLBT_RECHNUNGSFORMAT_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLBT_ZIPPZAPP_ID, lTable, true, 15, Long.class));
		// The version is stored as a BetreuerBeziehungVersion value in a five-character column.
		lTable.addColumn(new ColumnDescription(CLBT_VERSION, lTable, true, 5, BetreuerBeziehungVersion.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(CLBT_PERSCLIENT_ID);
	}

	/** Eine neue oder geaenderte Person der Beziehung wird mit ihr (in derselben Transaktion) gespeichert */
	@Override
	public void save(TransactionParameter pTransPara) throws Exception {
		// The guardian is saved first only when this row is not marked for deletion and the
		// guardian is new (no id) or has changed values. This writes a new guardian before the row
		// that points to it. An unchanged guardian is not saved again, and on deletion the
		// guardian itself is left untouched.
		if (!isShouldBeDeleted() && getBetreuer() != null && (getBetreuer().getId() == null || getBetreuer().isValueChanged())) {
			getBetreuer().save(pTransPara);
		}
		// This runs in every case, after the guardian save when there is one.
		super.save(pTransPara);
	}

	public Betreuer getBetreuer() {
		return (Betreuer) getValue(CLBT_BETREUER_ID);
	}

	public Bank getBank() {
		return (Bank) getValue(CLBT_BANK_ID);
	}

	public String getBankIban() {
		return (String) getValue(CLBT_BANK_IBAN);
	}

	public String getKontoinhaber() {
		return (String) getValue(CLBT_KONTOINHABER);
	}

	public String getSepaMandatsReferenz() {
		return (String) getValue(CLBT_SEPA_MANDATSREFERENZ);
	}

	public DanDate getSepaMandatsDatum() {
		return (DanDate) getValue(CLBT_SEPA_MANDATS_DATUM);
	}

	public LastschriftTyp getLastschriftTyp() {
		return (LastschriftTyp) getValue(CLBT_LASTSCHRIFTTYP);
	}

	public Boolean getLastschrifteinzugErlaubt() {
		return (Boolean) getValue(CLBT_LASTSCHR_KZ);
	}

	public String getBemerkung() {
		return (String) getValue(CLBT_BEMERKUNG);
	}

	public Long getBewohnerbeziehungFibuNummer() {
		return (Long) getValue(CLBT_FIBU_KONTO_NR);
	}

	public Long getPrioritaet() {
		return (Long) getValue(CLBT_PRIORITAET);
	}

	public Boolean getRechnungskopieErwuenscht() {
		return (Boolean) getValue(CLBT_RECHKOPIE_KZ);
	}

	public Boolean getInPflegeueberleitungsbogenUebernehmen() {
		return (Boolean) getValue(CLBT_PFLEGEUEB_KZ);
	}

	public boolean isRechnungsFormat() {
		// A null flag counts as false here, unlike the other flag getters, which return the stored
		// Boolean, possibly null.
		return Boolean.TRUE.equals(getValue(CLBT_RECHNUNGSFORMAT_KZ));
	}

	public Long getZippZappId() {
		return (Long) getValue(CLBT_ZIPPZAPP_ID);
	}

	public BetreuerBeziehungVersion getVersion() {
		return (BetreuerBeziehungVersion) getValue(CLBT_VERSION);
	}

	public void setVersion(BetreuerBeziehungVersion pVersion) {
		setValue(CLBT_VERSION, pVersion);
	}

	public Boolean getSollBenachrichtigtWerden() {
		return (Boolean) getValue(CLBT_BENACHRICH_KZ);
	}

	public void setBewohner(Bewohner pWert) {
		setValue(CLBT_PERSCLIENT_ID, pWert);
	}

	public void setBetreuer(Betreuer pWert) {
		setValue(CLBT_BETREUER_ID, pWert);
	}

	public void setBank(Bank pWert) {
		setValue(CLBT_BANK_ID, pWert);
	}

	public void setBankIban(String pWert) {
		setValue(CLBT_BANK_IBAN, pWert);
	}

	public void setKontoinhaber(String pWert) {
		setValue(CLBT_KONTOINHABER, pWert);
	}

	public void setSepaMandatsReferenz(String pWert) {
		setValue(CLBT_SEPA_MANDATSREFERENZ, pWert);
	}

	public void setSepaMandatsDatum(DanDate pWert) {
		setValue(CLBT_SEPA_MANDATS_DATUM, pWert);
	}

	public void setLastschriftTyp(LastschriftTyp pWert) {
		setValue(CLBT_LASTSCHRIFTTYP, pWert);
	}

	public void setLastschrifteinzugErlaubt(Boolean pWert) {
		setValue(CLBT_LASTSCHR_KZ, pWert);
	}

	public void setBemerkung(String pWert) {
		setValue(CLBT_BEMERKUNG, pWert);
	}

	public void setBewohnerbeziehungFibuNummer(Long pWert) {
		setValue(CLBT_FIBU_KONTO_NR, pWert);
	}

	public void setPrioritaet(Long pWert) {
		setValue(CLBT_PRIORITAET, pWert);
	}

	public void setRechnungskopieErwuenscht(Boolean pWert) {
		setValue(CLBT_RECHKOPIE_KZ, pWert);
	}

	public void setSollBenachrichtigtWerden(Boolean pWert) {
		setValue(CLBT_BENACHRICH_KZ, pWert);
	}

	public void setInPflegeueberleitungsbogenUebernehmen(Boolean pWert) {
		setValue(CLBT_PFLEGEUEB_KZ, pWert);
	}

	public void setRechnungsFormat(Boolean pWert) {
		setValue(CLBT_RECHNUNGSFORMAT_KZ, pWert);
	}

	public void setZippZappId(Long pWert) {
		setValue(CLBT_ZIPPZAPP_ID, pWert);
	}

	/** Die Beziehungen des Bewohners mit der Person (ohne die Vertreter der Betreuer, die in derselben Tabelle stehen) */
	public static ArrayList<BetreuerBeziehung> queryBetreuerBeziehungen(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BetreuerBeziehung.class);
		// The guardian person is joined into each relation row.
		lQuery.addJoinQuery(CLBT_BETREUER_ID, new QueryDefinition(Betreuer.class));
		// IST_VERTRET_VON_ID is not declared in this class's table description; its name comes
		// from BetreuerVertreterBeziehung. Only rows where it is null, the direct guardians, are
		// returned. The resident object itself is the parameter.
		lQuery.setWhereClause(CLBT_PERSCLIENT_ID + " = ? AND " + BetreuerVertreterBeziehung.IST_VERTRET_VON_ID + " IS NULL", pBewohner);
		// Ascending priority puts priority 1 before 2. Rows without a priority are placed wherever
		// the database sorts nulls.
		lQuery.setOrderByClause(" ORDER BY " + CLBT_PRIORITAET);
		return lQuery.executeQuery();
	}

	/** Die Beziehung des Bewohners zur Person pPersonId mit Bank, sonst null */
	public static BetreuerBeziehung getBetreuerBeziehungMitBank(Long pBewohnerId, Long pPersonId) throws Exception {
		// Delegates with the bank join switched on, exactly like getBetreuerBeziehung, which
		// differs only in taking the resident object.
		return get(pBewohnerId, pPersonId, true);
	}

	public static BetreuerBeziehung getBetreuerBeziehung(Bewohner pBewohner, Long pPersonId) throws Exception {
		return get(pBewohner.getId(), pPersonId, true);
	}

	/**
	 * Both public lookups call this with pMitBank true.
	 */
	private static BetreuerBeziehung get(Long pBewohnerId, Long pPersonId, boolean pMitBank) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BetreuerBeziehung.class);
		if (pMitBank) {
			lQuery.addJoinQuery(CLBT_BANK_ID, new QueryDefinition(Bank.class));
		}
		// Matches the resident and guardian ids. If more than one row matches, the first one
		// returned is used, since no order is set.
		lQuery.setWhereClause(CLBT_PERSCLIENT_ID + " = ? AND " + CLBT_BETREUER_ID + " = ?", pBewohnerId, pPersonId);
		ArrayList<BetreuerBeziehung> lListe = lQuery.executeQuery();
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
