package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Anamnese_Ordnung extends BusinessObject {

	public static final String ANAMNESE_ORDNUNG = "ANAMNESE_ORDNUNG";
	public static final String ANOR_PERSCLIENT_ID = "ANOR_PERSCLIENT_ID";

	public Anamnese_Ordnung() {
	}

	public Anamnese_Ordnung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ANAMNESE_ORDNUNG, (DanUserAuthorization) null, "stammdaten", "onlyItem.anamnese_Ordnung");
		lTable.setAlias("ANOR");
		lTable.setCorrespondingClass(Anamnese_Ordnung.class);
		lTable.addColumn(new ColumnDescription(ANOR_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
