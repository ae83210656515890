package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class RechnungsPosition extends BusinessObject {

	public static final String RECH_POSITIONEN = "RECH_POSITIONEN";
	public static final String REPO_GUELTIG_BIS = "REPO_GUELTIG_BIS";
	public static final String REPO_GUELTIG_VON = "REPO_GUELTIG_VON";
	public static final String REPO_INFO_POS_KZ = "REPO_INFO_POS_KZ";
	public static final String REPO_LEIS_ID = "REPO_LEIS_ID";
	public static final String REPO_PERSCLIENT_ID = "REPO_PERSCLIENT_ID";
	public static final String REPO_RECG_ID = "REPO_RECG_ID";

	public RechnungsPosition() {
	}

	public RechnungsPosition(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECH_POSITIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungsPosition");
		lTable.setAlias("REPO");
		lTable.setCorrespondingClass(RechnungsPosition.class);
		lTable.addColumn(new ColumnDescription(REPO_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(REPO_GUELTIG_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(REPO_INFO_POS_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(REPO_LEIS_ID, lTable, true, 15, Leistung.class));
		lTable.addColumn(new ColumnDescription(REPO_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(REPO_RECG_ID, lTable, true, 15, Rechnung.class));
		return lTable;
	}
}
