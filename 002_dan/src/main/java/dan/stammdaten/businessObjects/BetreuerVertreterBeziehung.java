/*
 * Maps a representative row of CLIENT_BETREUER, using the same table and alias as
 * BetreuerBeziehung but a smaller set of columns. In these rows CLBT_BETREUER_ID holds the
 * representative and IST_VERTRET_VON_ID holds the guardian being represented. save stores a new or
 * changed representative first. A static check tells whether a resident has any representative
 * rows.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Vertreter eines Betreuers eines Bewohners (eine Zeile der Betreuer-Beziehungen mit IST_VERTRET_VON_ID). */
public class BetreuerVertreterBeziehung extends BusinessObject {

	public static final String CLIENT_BETREUER = "CLIENT_BETREUER";
	public static final String CLBT_PERSCLIENT_ID = "CLBT_PERSCLIENT_ID";
	public static final String CLBT_BETREUER_ID = "CLBT_BETREUER_ID";
	public static final String IST_VERTRET_VON_ID = "IST_VERTRET_VON_ID";
	public static final String CLBT_BEMERKUNG = "CLBT_BEMERKUNG";
	public static final String CLBT_PRIORITAET = "CLBT_PRIORITAET";
	public static final String CLBT_BENACHRICH_KZ = "CLBT_BENACHRICH_KZ";
	public static final String CLBT_PFLEGEUEB_KZ = "CLBT_PFLEGEUEB_KZ";

	public BetreuerVertreterBeziehung() {
	}

	public BetreuerVertreterBeziehung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_BETREUER, (DanUserAuthorization) null, "stammdaten", "onlyItem.betreuerVertreterBeziehung");
		lTable.setAlias("CLBT");
		lTable.setCorrespondingClass(BetreuerVertreterBeziehung.class);
		lTable.addColumn(new ColumnDescription(CLBT_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLBT_BETREUER_ID, lTable, true, 15, Betreuer.class));
		// Set only on representative rows. BetreuerBeziehung relies on this column being null to
		// tell direct guardians from representatives.
		lTable.addColumn(new ColumnDescription(IST_VERTRET_VON_ID, lTable, true, 15, Betreuer.class));
		lTable.addColumn(new ColumnDescription(CLBT_BEMERKUNG, lTable, true, 2000, String.class));
		lTable.addColumn(new ColumnDescription(CLBT_PRIORITAET, lTable, true, 3, Long.class));
		lTable.addColumn(new ColumnDescription(CLBT_BENACHRICH_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLBT_PFLEGEUEB_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	/** Eine neue oder geaenderte Person der Beziehung wird mit ihr (in derselben Transaktion) gespeichert */
	@Override
	public void save(TransactionParameter pTransPara) throws Exception {
		// Same order as in BetreuerBeziehung: a new (no id) or changed representative is saved
		// before the row that refers to it, unless the row is being deleted.
		if (!isShouldBeDeleted() && getVertreter() != null && (getVertreter().getId() == null || getVertreter().isValueChanged())) {
			getVertreter().save(pTransPara);
		}
		super.save(pTransPara);
	}

	public Betreuer getVertreter() {
		return (Betreuer) getValue(CLBT_BETREUER_ID);
	}

	/**
	 * Reads the same column as getVertreter.
	 */
	public Betreuer getBezugsperson() {
		return (Betreuer) getValue(CLBT_BETREUER_ID);
	}

	public Betreuer getBetreuer() {
		// Returns the represented guardian from IST_VERTRET_VON_ID, not the person in
		// CLBT_BETREUER_ID.
		return (Betreuer) getValue(IST_VERTRET_VON_ID);
	}

	public String getBemerkung() {
		return (String) getValue(CLBT_BEMERKUNG);
	}

	public Long getPrioritaet() {
		return (Long) getValue(CLBT_PRIORITAET);
	}

	public Boolean getSollBenachrichtigtWerden() {
		return (Boolean) getValue(CLBT_BENACHRICH_KZ);
	}

	public Boolean getInPflegeueberleitungsbogenUebernehmen() {
		return (Boolean) getValue(CLBT_PFLEGEUEB_KZ);
	}

	public void setVertreter(Betreuer pWert) {
		setValue(CLBT_BETREUER_ID, pWert);
	}

	public void setBetreuer(Betreuer pWert) {
		setValue(IST_VERTRET_VON_ID, pWert);
	}

	public void setBemerkung(String pWert) {
		setValue(CLBT_BEMERKUNG, pWert);
	}

	public void setPrioritaet(Long pWert) {
		setValue(CLBT_PRIORITAET, pWert);
	}

	public void setSollBenachrichtigtWerden(Boolean pWert) {
		setValue(CLBT_BENACHRICH_KZ, pWert);
	}

	public void setInPflegeueberleitungsbogenUebernehmen(Boolean pWert) {
		setValue(CLBT_PFLEGEUEB_KZ, pWert);
	}

	/** Hat der Bewohner Vertreter von Betreuern? */
	public static boolean existsBetreuerVertreterBeziehung(Long pBewohnerId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BetreuerVertreterBeziehung.class);
		lQuery.setWhereClause(CLBT_PERSCLIENT_ID + " = ? AND " + IST_VERTRET_VON_ID + " IS NOT NULL", pBewohnerId);
		// Loads the matching rows and tests the list for emptiness instead of counting them.
		return !lQuery.executeQuery().isEmpty();
	}

	public void setBewohnerId(Long pBewohnerId) {
		// Stores a Bewohner built from the id alone, so the row refers to the resident by that id
		// only.
		setValue(CLBT_PERSCLIENT_ID, new Bewohner(pBewohnerId));
	}
}
