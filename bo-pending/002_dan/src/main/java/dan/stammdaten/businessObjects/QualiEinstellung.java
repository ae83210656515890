package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class QualiEinstellung extends BusinessObject {

	public static final String QI_EINSTELLUNGEN = "QI_EINSTELLUNGEN";
	public static final String QVES_EIKE_ID = "QVES_EIKE_ID";

	public QualiEinstellung() {
	}

	public QualiEinstellung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(QI_EINSTELLUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.qualiEinstellung");
		lTable.setAlias("QVES");
		lTable.setCorrespondingClass(QualiEinstellung.class);
		lTable.addColumn(new ColumnDescription(QVES_EIKE_ID, lTable, true, 15, Einrichtungskennung.class));
		return lTable;
	}
}
