package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class QIErhebung extends BusinessObject {

	public static final String QI_ERHEBUNGEN = "QI_ERHEBUNGEN";
	public static final String QERH_EIKE_ID = "QERH_EIKE_ID";
	public static final String QERH_ERHEBUNG_VON = "QERH_ERHEBUNG_VON";

	public QIErhebung() {
	}

	public QIErhebung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(QI_ERHEBUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.qIErhebung");
		lTable.setAlias("QERH");
		lTable.setCorrespondingClass(QIErhebung.class);
		lTable.addColumn(new ColumnDescription(QERH_EIKE_ID, lTable, true, 15, Einrichtungskennung.class));
		lTable.addColumn(new ColumnDescription(QERH_ERHEBUNG_VON, lTable, true, DanDate.class));
		return lTable;
	}
}
