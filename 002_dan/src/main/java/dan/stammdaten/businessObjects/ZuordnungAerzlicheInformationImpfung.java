/*
 * Maps ZUO_AERZTL_INFO_IMPFUNG, an assignment row that links an Aerztliche_Information, an Impfung
 * and a Bewohner and carries a date. Three columns are references typed by their business object
 * classes and one is a DanDate. Only the Impfung has a typed getter; the other values are read
 * through the inherited getValue with their constants.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class ZuordnungAerzlicheInformationImpfung extends BusinessObject {

	public static final String ZUO_AERZTL_INFO_IMPFUNG = "ZUO_AERZTL_INFO_IMPFUNG";
	public static final String AIIM_AEIN_ID = "AIIM_AEIN_ID";
	public static final String AIIM_DATUM = "AIIM_DATUM";
	public static final String AIIM_IMPF_ID = "AIIM_IMPF_ID";
	public static final String AIIM_PERSCLIENT_ID = "AIIM_PERSCLIENT_ID";

	public ZuordnungAerzlicheInformationImpfung() {
	}

	public ZuordnungAerzlicheInformationImpfung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZUO_AERZTL_INFO_IMPFUNG, (DanUserAuthorization) null, "stammdaten", "onlyItem.zuordnungAerzlicheInformationImpfung");
		lTable.setAlias("AIIM");
		lTable.setCorrespondingClass(ZuordnungAerzlicheInformationImpfung.class);
		lTable.addColumn(new ColumnDescription(AIIM_AEIN_ID, lTable, true, 15, Aerztliche_Information.class));
		lTable.addColumn(new ColumnDescription(AIIM_DATUM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(AIIM_IMPF_ID, lTable, true, 15, Impfung.class));
		lTable.addColumn(new ColumnDescription(AIIM_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}

	public Impfung getImpfung() {
		// Cast to Impfung because the column is declared with Impfung.class.
		return (Impfung) getValue(AIIM_IMPF_ID);
	}
}
