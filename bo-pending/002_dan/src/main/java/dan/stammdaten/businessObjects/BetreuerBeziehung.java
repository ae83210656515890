package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class BetreuerBeziehung extends BusinessObject {

	public static final String CLIENT_BETREUER = "CLIENT_BETREUER";
	public static final String CLBT_BANK_ID = "CLBT_BANK_ID";
	public static final String CLBT_BEMERKUNG = "CLBT_BEMERKUNG";
	public static final String CLBT_BENACHRICH_KZ = "CLBT_BENACHRICH_KZ";
	public static final String CLBT_LASTSCHR_KZ = "CLBT_LASTSCHR_KZ";
	public static final String CLBT_PERSCLIENT_ID = "CLBT_PERSCLIENT_ID";
	public static final String CLBT_PFLEGEUEB_KZ = "CLBT_PFLEGEUEB_KZ";
	public static final String CLBT_RECHKOPIE_KZ = "CLBT_RECHKOPIE_KZ";
	public static final String CLBT_SEPA_MANDATS_DATUM = "CLBT_SEPA_MANDATS_DATUM";

	public BetreuerBeziehung() {
	}

	public BetreuerBeziehung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_BETREUER, (DanUserAuthorization) null, "stammdaten", "onlyItem.betreuerBeziehung");
		lTable.setAlias("CLBT");
		lTable.setCorrespondingClass(BetreuerBeziehung.class);
		lTable.addColumn(new ColumnDescription(CLBT_BANK_ID, lTable, true, 15, Bank.class));
		lTable.addColumn(new ColumnDescription(CLBT_BEMERKUNG, lTable, true, 254, String.class));
		lTable.addColumn(new ColumnDescription(CLBT_BENACHRICH_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLBT_LASTSCHR_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLBT_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLBT_PFLEGEUEB_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLBT_RECHKOPIE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLBT_SEPA_MANDATS_DATUM, lTable, true, DanDate.class));
		return lTable;
	}
}
