/*
 * Maps the DTA_ANNAHMESTELLEN table to typed accessors. getTableDescription declares alias DTAA, a
 * nine-character IK column and the two start dates of test and live operation. The getters read
 * those columns back through getValue with a cast.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

/** Eine Datenannahmestelle des Datentraegeraustauschs, mit Test- und Echtbetrieb. */
public class DTA_Annahmestelle extends BusinessObject {

	public static final String DTA_ANNAHMESTELLEN = "DTA_ANNAHMESTELLEN";
	public static final String DTAA_IK = "DTAA_IK";
	public static final String DTAA_TESTBETRIEB_SEIT = "DTAA_TESTBETRIEB_SEIT";
	public static final String DTAA_ECHTBETRIEB_SEIT = "DTAA_ECHTBETRIEB_SEIT";

	public DTA_Annahmestelle() {
	}

	public DTA_Annahmestelle(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DTA_ANNAHMESTELLEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.dTA_Annahmestelle");
		lTable.setAlias("DTAA");
		// The only table description in these files that switches setMandantVorbelegt off; the
		// other tables leave its default.
		lTable.setMandantVorbelegt(false);
		lTable.setCorrespondingClass(DTA_Annahmestelle.class);
		lTable.addColumn(new ColumnDescription(DTAA_IK, lTable, false, 9, String.class));
		lTable.addColumn(new ColumnDescription(DTAA_TESTBETRIEB_SEIT, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(DTAA_ECHTBETRIEB_SEIT, lTable, true, DanDate.class));
		return lTable;
	}

	public String getInstitutionskennzeichen() {
		return (String) getValue(DTAA_IK);
	}

	/**
	 * Returns null when the date is not set; a value of another type in the column would fail the
	 * cast.
	 */
	public DanDate getTestbetriebSeit() {
		return (DanDate) getValue(DTAA_TESTBETRIEB_SEIT);
	}

	public DanDate getEchtbetriebSeit() {
		return (DanDate) getValue(DTAA_ECHTBETRIEB_SEIT);
	}
}
