package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Signal (Art eines Hinweises), das bei Bewohnern gesetzt werden kann */
public class Signal extends BusinessObject {

	public static final String SIGNALE = "SIGNALE";
	public static final String SIGN_BEZEICHNUNG = "SIGN_BEZEICHNUNG";

	public Signal() {
	}

	public Signal(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SIGNALE, (DanUserAuthorization) null, "stammdaten", "onlyItem.signal");
		lTable.setAlias("SIGN");
		lTable.setCorrespondingClass(Signal.class);
		lTable.addColumn(new ColumnDescription(SIGN_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}
}
