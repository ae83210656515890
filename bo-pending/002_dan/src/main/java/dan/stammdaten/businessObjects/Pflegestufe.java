package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Pflegestufe extends BusinessObject {

	public static final String PFLEGESTUFEN = "PFLEGESTUFEN";
	public static final String PFST_AKTUELL_KZ = "PFST_AKTUELL_KZ";
	public static final String PFST_BEZEICHNUNG = "PFST_BEZEICHNUNG";

	public Pflegestufe() {
	}

	public Pflegestufe(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PFLEGESTUFEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.pflegestufe");
		lTable.setAlias("PFST");
		lTable.setCorrespondingClass(Pflegestufe.class);
		lTable.addColumn(new ColumnDescription(PFST_AKTUELL_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(PFST_BEZEICHNUNG, lTable, true, 50, String.class));
		return lTable;
	}
}
