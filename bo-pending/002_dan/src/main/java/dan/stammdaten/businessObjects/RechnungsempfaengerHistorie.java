package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class RechnungsempfaengerHistorie extends BusinessObject {

	public static final String RECHNUNGSEMPFAENGER_HISTORIE = "RECHNUNGSEMPFAENGER_HISTORIE";
	public static final String REEH_PERSCLIENT_ID = "REEH_PERSCLIENT_ID";

	public RechnungsempfaengerHistorie() {
	}

	public RechnungsempfaengerHistorie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECHNUNGSEMPFAENGER_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungsempfaengerHistorie");
		lTable.setAlias("REEH");
		lTable.setCorrespondingClass(RechnungsempfaengerHistorie.class);
		lTable.addColumn(new ColumnDescription(REEH_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
