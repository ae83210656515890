package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class QIVariable extends BusinessObject {

	public static final String QI_VARIABLEN = "QI_VARIABLEN";
	public static final String QVAR_PERSCLIENT_ID = "QVAR_PERSCLIENT_ID";

	public QIVariable() {
	}

	public QIVariable(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(QI_VARIABLEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.qIVariable");
		lTable.setAlias("QVAR");
		lTable.setCorrespondingClass(QIVariable.class);
		lTable.addColumn(new ColumnDescription(QVAR_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
