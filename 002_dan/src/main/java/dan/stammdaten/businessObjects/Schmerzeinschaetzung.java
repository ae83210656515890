package dan.stammdaten.businessObjects;

import java.util.ArrayList;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Eine Schmerzeinschaetzung eines Bewohners (Stand 1, 2, ...); ihre Antworten sind Schmerz_Frage-Zeilen. */
public class Schmerzeinschaetzung extends BusinessObject implements Stornierbar {

	public static final String SCHMERZEINSCHAETZUNGEN = "SCHMERZEINSCHAETZUNGEN";
	public static final String SCHM_PERSCLIENT_ID = "SCHM_PERSCLIENT_ID";
	public static final String SCHM_STAND = "SCHM_STAND";

	public Schmerzeinschaetzung() {
	}

	public Schmerzeinschaetzung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SCHMERZEINSCHAETZUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.schmerzeinschaetzung");
		lTable.setAlias("SCHM");
		lTable.setCorrespondingClass(Schmerzeinschaetzung.class);
		lTable.addColumn(new ColumnDescription(SCHM_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(SCHM_STAND, lTable, false, 5, Long.class));
		lTable.addDependedTable(Schmerz_Frage.class, Schmerz_Frage.SMFR_SCHM_ID);
		return lTable;
	}

	public Long getStand() {
		return (Long) getValue(SCHM_STAND);
	}

	/** Die zuletzt erfasste nicht stornierte Einschaetzung des Bewohners, null ohne */
	public static Schmerzeinschaetzung getLastSchmerzeinschaetzungTransparanz(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Schmerzeinschaetzung.class);
		lQuery.setWhereClause("SCHM_PERSCLIENT_ID = ? AND SCHM_STORNIERT_KZ = ?", pBewohner, Boolean.FALSE);
		lQuery.setOrderByClause(" ORDER BY SCHM_STAND DESC, SCHM_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<Schmerzeinschaetzung> lListe = lQuery.executeQuery(BusinessObjectUtil.getDanConnection());
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
