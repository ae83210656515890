/*
 * Maps FACHLEISTUNG_GENEHMIGT, a table whose only declared column besides the id is a reference to
 * a resident (Bewohner).
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/**
 * No accessors exist, so the resident reference is read and written only through the generic value
 * methods of BusinessObject.
 */
public class FachleistungGenehmigt extends BusinessObject {

	public static final String FACHLEISTUNG_GENEHMIGT = "FACHLEISTUNG_GENEHMIGT";
	public static final String FAGE_PERSCLIENT_ID = "FAGE_PERSCLIENT_ID";

	public FachleistungGenehmigt() {
	}

	public FachleistungGenehmigt(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(FACHLEISTUNG_GENEHMIGT, (DanUserAuthorization) null, "stammdaten", "onlyItem.fachleistungGenehmigt");
		lTable.setAlias("FAGE");
		lTable.setCorrespondingClass(FachleistungGenehmigt.class);
		// The resident column takes true as its third argument, unlike the false used for most
		// required references in this package.
		lTable.addColumn(new ColumnDescription(FAGE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
