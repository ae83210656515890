package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class FreiheitsentziehendeMassnahme extends BusinessObject {

	public static final String FREIHEITSENTZ_MASSNAHMEN = "FREIHEITSENTZ_MASSNAHMEN";
	public static final String FREI_BEZEICHNUNG = "FREI_BEZEICHNUNG";
	public static final String FREI_ENDE_KZ = "FREI_ENDE_KZ";

	public FreiheitsentziehendeMassnahme() {
	}

	public FreiheitsentziehendeMassnahme(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(FREIHEITSENTZ_MASSNAHMEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.freiheitsentziehendeMassnahme");
		lTable.setAlias("FREI");
		lTable.setCorrespondingClass(FreiheitsentziehendeMassnahme.class);
		lTable.addColumn(new ColumnDescription(FREI_BEZEICHNUNG, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(FREI_ENDE_KZ, lTable, true, Boolean.class));
		return lTable;
	}
}
