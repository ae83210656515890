/*
 * Describes CLIENT_MASSNAHME_FILTER, whose rows each reference one resident through
 * BMFB_PERSCLIENT_ID and are read and saved through BusinessObject.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BewohnerMassnahmeFilterBeziehung extends BusinessObject {

	public static final String CLIENT_MASSNAHME_FILTER = "CLIENT_MASSNAHME_FILTER";
	public static final String BMFB_PERSCLIENT_ID = "BMFB_PERSCLIENT_ID";

	public BewohnerMassnahmeFilterBeziehung() {
	}

	/**
	 * With an ID set, save treats the object as existing and updates its row instead of inserting
	 * one.
	 */
	public BewohnerMassnahmeFilterBeziehung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_MASSNAHME_FILTER, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerMassnahmeFilterBeziehung");
		lTable.setAlias("BMFB");
		lTable.setCorrespondingClass(BewohnerMassnahmeFilterBeziehung.class);
		lTable.addColumn(new ColumnDescription(BMFB_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
