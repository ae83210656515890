/*
 * Describes a resident's table whose database name is CLIENT_BEZUG_PERS and wraps its rows; the
 * only declared column links a row to a Bewohner.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BewohnerBezugsPflegePerson extends BusinessObject {

	/**
	 * The Java constant name differs from the table name it holds, so SQL must use the value, not
	 * the constant's name.
	 */
	public static final String CLIENT_BEZUGSPFLEGEPERSONEN = "CLIENT_BEZUG_PERS";
	public static final String CLBP_PERSCLIENT_ID = "CLBP_PERSCLIENT_ID";

	public BewohnerBezugsPflegePerson() {
	}

	public BewohnerBezugsPflegePerson(Long pId) {
		super(pId);
	}

	/**
	 * Alias CLBP qualifies this table in queries; the Bewohner reference is read through getValue
	 * since there is no accessor.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_BEZUGSPFLEGEPERSONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerBezugsPflegePerson");
		lTable.setAlias("CLBP");
		lTable.setCorrespondingClass(BewohnerBezugsPflegePerson.class);
		lTable.addColumn(new ColumnDescription(CLBP_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
