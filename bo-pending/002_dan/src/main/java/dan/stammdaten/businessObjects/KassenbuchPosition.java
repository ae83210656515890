package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class KassenbuchPosition extends BusinessObject {

	public static final String KASSENBUCH_POSITIONEN = "KASSENBUCH_POSITIONEN";
	public static final String KAPO_FIUE_ID = "KAPO_FIUE_ID";

	public KassenbuchPosition() {
	}

	public KassenbuchPosition(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KASSENBUCH_POSITIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.kassenbuchPosition");
		lTable.setAlias("KAPO");
		lTable.setCorrespondingClass(KassenbuchPosition.class);
		lTable.addColumn(new ColumnDescription(KAPO_FIUE_ID, lTable, true, 15, FibuUebergabe.class));
		return lTable;
	}
}
