package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class MassnahmenTerminSortierHistorie extends BusinessObject {

	public static final String MASSNAHMEN_TERMIN_SORTIERUNG = "MASSNAHMEN_TERMIN_SORTIERUNG";
	public static final String MTSH_PERSCLIENT_ID = "MTSH_PERSCLIENT_ID";

	public MassnahmenTerminSortierHistorie() {
	}

	public MassnahmenTerminSortierHistorie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MASSNAHMEN_TERMIN_SORTIERUNG, (DanUserAuthorization) null, "stammdaten", "onlyItem.massnahmenTerminSortierHistorie");
		lTable.setAlias("MTSH");
		lTable.setCorrespondingClass(MassnahmenTerminSortierHistorie.class);
		lTable.addColumn(new ColumnDescription(MTSH_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
