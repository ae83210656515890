package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class AngehoerigenBeziehung extends BusinessObject {

	public static final String CLIENT_ANGEHOERIGE = "CLIENT_ANGEHOERIGE";
	public static final String CLAN_BANK_ID = "CLAN_BANK_ID";
	public static final String CLAN_BEMERKUNG = "CLAN_BEMERKUNG";
	public static final String CLAN_BENACHRICH_KZ = "CLAN_BENACHRICH_KZ";
	public static final String CLAN_IST_ERBE_KZ = "CLAN_IST_ERBE_KZ";
	public static final String CLAN_LASTSCHR_KZ = "CLAN_LASTSCHR_KZ";
	public static final String CLAN_PERSCLIENT_ID = "CLAN_PERSCLIENT_ID";
	public static final String CLAN_RECHKOPIE_KZ = "CLAN_RECHKOPIE_KZ";
	public static final String CLAN_SEPA_MANDATS_DATUM = "CLAN_SEPA_MANDATS_DATUM";
	public static final String CLAN_VERW_ID = "CLAN_VERW_ID";

	public AngehoerigenBeziehung() {
	}

	public AngehoerigenBeziehung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_ANGEHOERIGE, (DanUserAuthorization) null, "stammdaten", "onlyItem.angehoerigenBeziehung");
		lTable.setAlias("CLAN");
		lTable.setCorrespondingClass(AngehoerigenBeziehung.class);
		lTable.addColumn(new ColumnDescription(CLAN_BANK_ID, lTable, true, 15, Bank.class));
		lTable.addColumn(new ColumnDescription(CLAN_BEMERKUNG, lTable, true, 254, String.class));
		lTable.addColumn(new ColumnDescription(CLAN_BENACHRICH_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLAN_IST_ERBE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLAN_LASTSCHR_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLAN_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLAN_RECHKOPIE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLAN_SEPA_MANDATS_DATUM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(CLAN_VERW_ID, lTable, true, 15, Verwandtschaftsgrad.class));
		return lTable;
	}
}
