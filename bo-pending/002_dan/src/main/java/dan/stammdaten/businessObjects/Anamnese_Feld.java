package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Anamnese_Feld extends BusinessObject {

	public static final String ANAMNESE_FELDER = "ANAMNESE_FELDER";
	public static final String ANFE_PERSCLIENT_ID = "ANFE_PERSCLIENT_ID";

	public Anamnese_Feld() {
	}

	public Anamnese_Feld(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ANAMNESE_FELDER, (DanUserAuthorization) null, "stammdaten", "onlyItem.anamnese_Feld");
		lTable.setAlias("ANFE");
		lTable.setCorrespondingClass(Anamnese_Feld.class);
		lTable.addColumn(new ColumnDescription(ANFE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
