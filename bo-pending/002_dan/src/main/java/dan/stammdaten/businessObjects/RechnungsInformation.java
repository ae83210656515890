package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class RechnungsInformation extends BusinessObject {

	public static final String RECHNUNGS_INFORMATIONEN = "RECHNUNGS_INFORMATIONEN";
	public static final String REIN_BEZEICHNUNG = "REIN_BEZEICHNUNG";
	public static final String REIN_GUELTIG_BIS = "REIN_GUELTIG_BIS";
	public static final String REIN_GUELTIG_VON = "REIN_GUELTIG_VON";
	public static final String REIN_PERSCLIENT_ID = "REIN_PERSCLIENT_ID";
	public static final String REIN_RECG_ID = "REIN_RECG_ID";
	public static final String REIN_WAEH_ID = "REIN_WAEH_ID";

	public RechnungsInformation() {
	}

	public RechnungsInformation(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECHNUNGS_INFORMATIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungsInformation");
		lTable.setAlias("REIN");
		lTable.setCorrespondingClass(RechnungsInformation.class);
		lTable.addColumn(new ColumnDescription(REIN_BEZEICHNUNG, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(REIN_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(REIN_GUELTIG_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(REIN_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(REIN_RECG_ID, lTable, true, 15, Rechnung.class));
		lTable.addColumn(new ColumnDescription(REIN_WAEH_ID, lTable, true, 15, Waehrung.class));
		return lTable;
	}
}
