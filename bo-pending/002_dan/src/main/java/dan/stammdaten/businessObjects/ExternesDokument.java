package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class ExternesDokument extends BusinessObject {

	public static final String EXTERNE_DOKUMENTE = "EXTERNE_DOKUMENTE";
	public static final String EXDO_BIDA_ID = "EXDO_BIDA_ID";
	public static final String EXDO_DOAR_ID = "EXDO_DOAR_ID";
	public static final String EXDO_PERS_ID = "EXDO_PERS_ID";

	public ExternesDokument() {
	}

	public ExternesDokument(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(EXTERNE_DOKUMENTE, (DanUserAuthorization) null, "stammdaten", "onlyItem.externesDokument");
		lTable.setAlias("EXDO");
		lTable.setCorrespondingClass(ExternesDokument.class);
		lTable.addColumn(new ColumnDescription(EXDO_BIDA_ID, lTable, true, 15, Binaerdatei.class));
		lTable.addColumn(new ColumnDescription(EXDO_DOAR_ID, lTable, true, 15, Dokumentenart.class));
		lTable.addColumn(new ColumnDescription(EXDO_PERS_ID, lTable, true, 15, Person.class));
		return lTable;
	}
}
