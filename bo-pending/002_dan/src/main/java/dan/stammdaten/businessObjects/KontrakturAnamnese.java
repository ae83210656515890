package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class KontrakturAnamnese extends BusinessObject {

	public static final String KONTRAKTUR_ANAMNESE = "KONTRAKTUR_ANAMNESE";
	public static final String KANA_PERSCLIENT_ID = "KANA_PERSCLIENT_ID";
	public static final String KANA_STAND = "KANA_STAND";

	public KontrakturAnamnese() {
	}

	public KontrakturAnamnese(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KONTRAKTUR_ANAMNESE, (DanUserAuthorization) null, "stammdaten", "onlyItem.kontrakturAnamnese");
		lTable.setAlias("KANA");
		lTable.setCorrespondingClass(KontrakturAnamnese.class);
		lTable.addColumn(new ColumnDescription(KANA_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(KANA_STAND, lTable, true, DanDate.class));
		return lTable;
	}
}
