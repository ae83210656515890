package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Signal (Hinweis), das bei einem Bewohner gesetzt ist, mit Bemerkung. */
public class BewohnerSignal extends BusinessObject {

	public static final String CLIENT_SIGNALE = "CLIENT_SIGNALE";
	public static final String CLSI_PERSCLIENT_ID = "CLSI_PERSCLIENT_ID";
	public static final String CLSI_SIGN_ID = "CLSI_SIGN_ID";
	public static final String CLSI_BEMERKUNG = "CLSI_BEMERKUNG";

	public BewohnerSignal() {
	}

	public BewohnerSignal(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_SIGNALE, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerSignal");
		lTable.setAlias("CLSI");
		lTable.setCorrespondingClass(BewohnerSignal.class);
		lTable.addColumn(new ColumnDescription(CLSI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLSI_SIGN_ID, lTable, false, 15, Signal.class));
		lTable.addColumn(new ColumnDescription(CLSI_BEMERKUNG, lTable, true, 2000, String.class));
		return lTable;
	}

	public Signal getSignal() {
		return (Signal) getValue(CLSI_SIGN_ID);
	}
}
