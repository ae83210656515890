/*
 * Maps BB_KONFIG_EINSTELLUNGEN rows, each a key and value pair owned by one BB_Konfiguration
 * through BBKE_BBKO_ID, and reads all pairs of one configuration. BB_Konfiguration registers this
 * table as dependent on that column.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Eine Einstellung (Schluessel und Wert) einer gespeicherten Filter-Konfiguration. */
public class BB_Konfig_Einstellungen extends BusinessObject {

	public static final String BB_KONFIG_EINSTELLUNGEN = "BB_KONFIG_EINSTELLUNGEN";
	public static final String BBKE_BBKO_ID = "BBKE_BBKO_ID";
	public static final String BBKE_SCHLUESSEL = "BBKE_SCHLUESSEL";
	public static final String BBKE_WERT = "BBKE_WERT";

	public BB_Konfig_Einstellungen() {
	}

	public BB_Konfig_Einstellungen(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BB_KONFIG_EINSTELLUNGEN, (DanUserAuthorization) null, "stammdaten",
				"onlyItem.bB_Konfig_Einstellungen");
		lTable.setMandantVorbelegt(false);
		lTable.setAlias("BBKE");
		lTable.setCorrespondingClass(BB_Konfig_Einstellungen.class);
		lTable.addColumn(new ColumnDescription(BBKE_BBKO_ID, lTable, false, 15, BB_Konfiguration.class));
		// A key can hold up to 50 characters and a value up to 254, and the value may be null.
		lTable.addColumn(new ColumnDescription(BBKE_SCHLUESSEL, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(BBKE_WERT, lTable, true, 254, String.class));
		return lTable;
	}

	public String getSchluessel() {
		return (String) getValue(BBKE_SCHLUESSEL);
	}

	public String getWert() {
		return (String) getValue(BBKE_WERT);
	}

	/** Die Einstellungen der Konfiguration pKonfigurationId */
	public static ArrayList<BB_Konfig_Einstellungen> getAbhaengigeEinstellungen(Long pKonfigurationId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BB_Konfig_Einstellungen.class);
		// Filters only by the owning configuration and adds no other condition.
		lQuery.setWhereClause(BBKE_BBKO_ID + " = ?", pKonfigurationId);
		// Ordering by ID gives a fixed order, so repeated reads return the pairs in the same
		// sequence.
		lQuery.setOrderByClause(" ORDER BY BBKE_ID");
		return lQuery.executeQuery();
	}
}
