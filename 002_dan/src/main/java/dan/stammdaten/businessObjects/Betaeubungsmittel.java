/*
 * Maps the BETAEUBUNGSMITTEL table, guarded by the narcotics permission of the care documentation.
 * Each row books an incoming or outgoing quantity for a prescription and a resident at a given
 * time. Only the table description and an existence check are given here; other values are read
 * through BusinessObject by column name.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

/** Ein Eintrag im Betaeubungsmittelbuch zu einer Verordnung: Zu- oder Abgang mit Zeitpunkt. */
public class Betaeubungsmittel extends BusinessObject implements Stornierbar {

	public static final String BETAEUBUNGSMITTEL = "BETAEUBUNGSMITTEL";
	public static final String BTMI_AEVO_ID = "BTMI_AEVO_ID";
	public static final String BTMI_PERSCLIENT_ID = "BTMI_PERSCLIENT_ID";
	public static final String BTMI_DATUM = "BTMI_DATUM";
	public static final String BTMI_ZUGANG = "BTMI_ZUGANG";
	public static final String BTMI_ABGANG = "BTMI_ABGANG";

	public Betaeubungsmittel() {
	}

	public Betaeubungsmittel(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BETAEUBUNGSMITTEL, StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_BTM, "stammdaten", "onlyItem.betaeubungsmittel");
		lTable.setAlias("BTMI");
		lTable.setCorrespondingClass(Betaeubungsmittel.class);
		// Prescription, resident and time are mandatory, and the time keeps time of day.
		lTable.addColumn(new ColumnDescription(BTMI_AEVO_ID, lTable, false, 15, AerztlicheVerordnung.class));
		lTable.addColumn(new ColumnDescription(BTMI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		ColumnDescription lDatum = new ColumnDescription(BTMI_DATUM, lTable, false, DanDate.class);
		lDatum.setZeitSpeichern(true);
		lTable.addColumn(lDatum);
		// Both quantity columns are optional, so a row may fill only one of them.
		lTable.addColumn(new ColumnDescription(BTMI_ZUGANG, lTable, true, 10, Double.class));
		lTable.addColumn(new ColumnDescription(BTMI_ABGANG, lTable, true, 10, Double.class));
		return lTable;
	}

	/** Gibt es Eintraege im Betaeubungsmittelbuch zur Verordnung? */
	public static boolean existsBtmsFuerAerztlicheVerordnung(AerztlicheVerordnung pVerordnung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Betaeubungsmittel.class);
		lQuery.setWhereClause("BTMI_AEVO_ID = ?", pVerordnung.getId());
		// This counts without loading any rows. Any row for the prescription, whatever its
		// quantities, makes the result true.
		return lQuery.executeQueryCount().longValue() > 0;
	}
}
