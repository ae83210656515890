/*
 * Describes the CLIENT_DAUERSIGNALE table, whose rows link a Bewohner to a Dauersignal for a
 * validity range given by two dates. The class declares no accessors, so callers read the values
 * through getValue with these column constants.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class BewohnerDauersignal extends BusinessObject {

	public static final String CLIENT_DAUERSIGNALE = "CLIENT_DAUERSIGNALE";
	public static final String CLDA_GUELTIG_BIS = "CLDA_GUELTIG_BIS";
	public static final String CLDA_GUELTIG_VON = "CLDA_GUELTIG_VON";
	public static final String CLDA_PERSCLIENT_ID = "CLDA_PERSCLIENT_ID";
	public static final String CLDA_DAUERSIGN_ID = "CLDA_DAUERSIGN_ID";

	public BewohnerDauersignal() {
	}

	public BewohnerDauersignal(Long pId) {
		super(pId);
	}

	/**
	 * Alias CLDA qualifies this table in queries; the two reference columns are typed by
	 * Bewohner.class and Dauersignal.class, so getValue returns those objects.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_DAUERSIGNALE, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerDauersignal");
		lTable.setAlias("CLDA");
		lTable.setCorrespondingClass(BewohnerDauersignal.class);
		lTable.addColumn(new ColumnDescription(CLDA_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(CLDA_GUELTIG_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(CLDA_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLDA_DAUERSIGN_ID, lTable, true, 15, Dauersignal.class));
		return lTable;
	}
}
