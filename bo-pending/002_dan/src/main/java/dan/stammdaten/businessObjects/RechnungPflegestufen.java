package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class RechnungPflegestufen extends BusinessObject {

	public static final String RECHNUNG_PFLEGESTUFEN = "RECHNUNG_PFLEGESTUFEN";
	public static final String REPF_RECG_ID = "REPF_RECG_ID";

	public RechnungPflegestufen() {
	}

	public RechnungPflegestufen(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECHNUNG_PFLEGESTUFEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungPflegestufen");
		lTable.setAlias("REPF");
		lTable.setCorrespondingClass(RechnungPflegestufen.class);
		lTable.addColumn(new ColumnDescription(REPF_RECG_ID, lTable, true, 15, Rechnung.class));
		return lTable;
	}
}
