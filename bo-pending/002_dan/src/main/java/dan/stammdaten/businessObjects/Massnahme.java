package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class Massnahme extends BusinessObject {

	public static final String MASSNAHMEN = "MASSNAHMEN";
	public static final String MASS_AMB_AUTO_KZ = "MASS_AMB_AUTO_KZ";
	public static final String MASS_ENGE_ID = "MASS_ENGE_ID";
	public static final String MASS_ERNAE_PROT_KZ = "MASS_ERNAE_PROT_KZ";
	public static final String MASS_FACHKRAFT_KZ = "MASS_FACHKRAFT_KZ";
	public static final String MASS_GUELTIG_BIS = "MASS_GUELTIG_BIS";
	public static final String MASS_GUELTIG_VON = "MASS_GUELTIG_VON";
	public static final String MASS_KURZBEZEICHNUNG = "MASS_KURZBEZEICHNUNG";
	public static final String MASS_MIKTION_KZ = "MASS_MIKTION_KZ";
	public static final String MASS_PERSCLIENT_ID = "MASS_PERSCLIENT_ID";
	public static final String MASS_QUGR_ID = "MASS_QUGR_ID";

	public Massnahme() {
	}

	public Massnahme(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MASSNAHMEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.massnahme");
		lTable.setAlias("MASS");
		lTable.setCorrespondingClass(Massnahme.class);
		lTable.addColumn(new ColumnDescription(MASS_AMB_AUTO_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(MASS_ENGE_ID, lTable, true, 15, Engel.class));
		lTable.addColumn(new ColumnDescription(MASS_ERNAE_PROT_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(MASS_FACHKRAFT_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(MASS_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(MASS_GUELTIG_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(MASS_KURZBEZEICHNUNG, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(MASS_MIKTION_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(MASS_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(MASS_QUGR_ID, lTable, true, 15, Qualifikationsgruppen.class));
		return lTable;
	}
}
