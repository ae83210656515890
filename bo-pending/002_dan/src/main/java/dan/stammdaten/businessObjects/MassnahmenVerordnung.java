package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class MassnahmenVerordnung extends BusinessObject {

	public static final String MASSNAHMEN_VERORDNUNGEN = "MASSNAHMEN_VERORDNUNGEN";
	public static final String MSAV_AEVO_ID = "MSAV_AEVO_ID";

	public MassnahmenVerordnung() {
	}

	public MassnahmenVerordnung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MASSNAHMEN_VERORDNUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.massnahmenVerordnung");
		lTable.setAlias("MSAV");
		lTable.setCorrespondingClass(MassnahmenVerordnung.class);
		lTable.addColumn(new ColumnDescription(MSAV_AEVO_ID, lTable, true, 15, AerztlicheVerordnung.class));
		return lTable;
	}
}
