package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.AnamneseTyp;
import dan.util.DanDate;

public class Anamnese_Stand extends BusinessObject {

	public static final String ANAMNESE_STAENDE = "ANAMNESE_STAENDE";
	public static final String ANST_PERSCLIENT_ID = "ANST_PERSCLIENT_ID";
	public static final String ANST_STAND = "ANST_STAND";
	public static final String ANST_ANAMNESE_TYP = "ANST_ANAMNESE_TYP";

	public Anamnese_Stand() {
	}

	public Anamnese_Stand(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ANAMNESE_STAENDE, (DanUserAuthorization) null, "stammdaten", "onlyItem.anamnese_Stand");
		lTable.setAlias("ANST");
		lTable.setCorrespondingClass(Anamnese_Stand.class);
		lTable.addColumn(new ColumnDescription(ANST_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(ANST_STAND, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(ANST_ANAMNESE_TYP, lTable, true, 2, AnamneseTyp.class));
		return lTable;
	}
}
