package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Antrag extends BusinessObject {

	public static final String ANTRAEGE = "ANTRAEGE";
	public static final String ANTR_GENEHMIGTE_PFLH_ID = "ANTR_GENEHMIGTE_PFLH_ID";
	public static final String ANTR_PERSCLIENT_ID = "ANTR_PERSCLIENT_ID";

	public Antrag() {
	}

	public Antrag(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ANTRAEGE, (DanUserAuthorization) null, "stammdaten", "onlyItem.antrag");
		lTable.setAlias("ANTR");
		lTable.setCorrespondingClass(Antrag.class);
		lTable.addColumn(new ColumnDescription(ANTR_GENEHMIGTE_PFLH_ID, lTable, true, 15, Pflegestufenhistorie.class));
		lTable.addColumn(new ColumnDescription(ANTR_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
