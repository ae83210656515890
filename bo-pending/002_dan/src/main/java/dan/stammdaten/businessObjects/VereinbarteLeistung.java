package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class VereinbarteLeistung extends BusinessObject {

	public static final String VEREINBARTE_LEISTUNGEN = "VEREINBARTE_LEISTUNGEN";
	public static final String VELE_BEWERBER_KZ = "VELE_BEWERBER_KZ";
	public static final String VELE_GUELTIG_BIS = "VELE_GUELTIG_BIS";
	public static final String VELE_GUELTIG_VON = "VELE_GUELTIG_VON";
	public static final String VELE_LEIS_ID = "VELE_LEIS_ID";
	public static final String VELE_PERSCLIENT_ID = "VELE_PERSCLIENT_ID";

	public VereinbarteLeistung() {
	}

	public VereinbarteLeistung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VEREINBARTE_LEISTUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.vereinbarteLeistung");
		lTable.setAlias("VELE");
		lTable.setCorrespondingClass(VereinbarteLeistung.class);
		lTable.addColumn(new ColumnDescription(VELE_BEWERBER_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(VELE_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(VELE_GUELTIG_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(VELE_LEIS_ID, lTable, true, 15, Leistung.class));
		lTable.addColumn(new ColumnDescription(VELE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
