/*
 * Maps the DTA_UEBERGABEN table, one row per handover of invoices, to typed access.
 * getTableDescription declares alias DTAU, a date column and a name column of up to 50 characters.
 * The getters and the single setter work on those columns through getValue and setValue.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

/** Eine Uebergabe von Rechnungen per Datentraegeraustausch. */
public class DTA_Uebergabe extends BusinessObject {

	public static final String DTA_UEBERGABEN = "DTA_UEBERGABEN";
	public static final String DTAU_DATUM = "DTAU_DATUM";
	public static final String DTAU_BEZEICHNUNG = "DTAU_BEZEICHNUNG";

	public DTA_Uebergabe() {
	}

	public DTA_Uebergabe(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DTA_UEBERGABEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.dTA_Uebergabe");
		lTable.setAlias("DTAU");
		lTable.setCorrespondingClass(DTA_Uebergabe.class);
		ColumnDescription lDtauDatum = new ColumnDescription(DTAU_DATUM, lTable, false, DanDate.class);
		// The date column is flagged with setZeitSpeichern(true), which the date columns of the
		// other tables in these files are not.
		lDtauDatum.setZeitSpeichern(true);
		lTable.addColumn(lDtauDatum);
		lTable.addColumn(new ColumnDescription(DTAU_BEZEICHNUNG, lTable, true, 50, String.class));
		return lTable;
	}

	public DanDate getDatum() {
		return (DanDate) getValue(DTAU_DATUM);
	}

	public String getBezeichnung() {
		return (String) getValue(DTAU_BEZEICHNUNG);
	}

	/**
	 * The only setter here; the name can be read but not set through this class.
	 */
	public void setDatum(DanDate pWert) {
		setValue(DTAU_DATUM, pWert);
	}
}
