package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class KostentraegerBeziehung extends BusinessObject {

	public static final String CLIENT_KOSTENTRAEGER = "CLIENT_KOSTENTRAEGER";
	public static final String CLKO_ANTRAGS_DATUM = "CLKO_ANTRAGS_DATUM";
	public static final String CLKO_BEIHILFESTELLE_KZ = "CLKO_BEIHILFESTELLE_KZ";
	public static final String CLKO_BEMERKUNG = "CLKO_BEMERKUNG";
	public static final String CLKO_GUELTIG_BIS = "CLKO_GUELTIG_BIS";
	public static final String CLKO_GUELTIG_VON = "CLKO_GUELTIG_VON";
	public static final String CLKO_PAPIER_IST_RECH_ADR_KZ = "CLKO_PAPIER_IST_RECH_ADR_KZ";
	public static final String CLKO_PERSCLIENT_ID = "CLKO_PERSCLIENT_ID";
	public static final String CLKO_REAR_ID = "CLKO_REAR_ID";
	public static final String CLKO_SEPARATE_RECHNUNG_KZ = "CLKO_SEPARATE_RECHNUNG_KZ";

	public KostentraegerBeziehung() {
	}

	public KostentraegerBeziehung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_KOSTENTRAEGER, (DanUserAuthorization) null, "stammdaten", "onlyItem.kostentraegerBeziehung");
		lTable.setAlias("CLKO");
		lTable.setCorrespondingClass(KostentraegerBeziehung.class);
		lTable.addColumn(new ColumnDescription(CLKO_ANTRAGS_DATUM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(CLKO_BEIHILFESTELLE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLKO_BEMERKUNG, lTable, true, 254, String.class));
		lTable.addColumn(new ColumnDescription(CLKO_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(CLKO_GUELTIG_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(CLKO_PAPIER_IST_RECH_ADR_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLKO_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLKO_REAR_ID, lTable, true, 15, Rentenart.class));
		lTable.addColumn(new ColumnDescription(CLKO_SEPARATE_RECHNUNG_KZ, lTable, true, Boolean.class));
		return lTable;
	}
}
