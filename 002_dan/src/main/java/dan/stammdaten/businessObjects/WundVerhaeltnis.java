/*
 * Maps the WUNDVERHAELTNISSE table and answers questions about a resident's wounds.
 * getTableDescription declares ten columns, among them the Bewohner reference, three yes/no flags
 * for where the wound arose, and the dates it arose and healed. Instance getters read those
 * values, turning the flags into plain booleans and comparing the healing date with the current
 * time. Two static queries read wounds that are not cancelled: the most recently changed wound of
 * one resident, and all wounds of a list of residents that overlap a date range.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;

/** Eine Wunde eines Bewohners: Bezeichnung, Diagnose, wo sie entstanden ist und wann sie abgeheilt ist. */
public class WundVerhaeltnis extends BusinessObject implements Stornierbar {

	public static final String WUNDVERHAELTNISSE = "WUNDVERHAELTNISSE";
	public static final String WDVH_PERSCLIENT_ID = "WDVH_PERSCLIENT_ID";
	public static final String WDVH_BEZEICHNUNG = "WDVH_BEZEICHNUNG";
	public static final String WDVH_DIAGNOSE_TXT = "WDVH_DIAGNOSE_TXT";
	public static final String WDVH_ENTSTEHUNGSORT = "WDVH_ENTSTEHUNGSORT";
	public static final String WDVH_ENTST_HEIM_KZ = "WDVH_ENTST_HEIM_KZ";
	public static final String WDVH_ENTST_KRANKENHAUS_KZ = "WDVH_ENTST_KRANKENHAUS_KZ";
	public static final String WDVH_ENTST_ZUHAUSE_KZ = "WDVH_ENTST_ZUHAUSE_KZ";
	public static final String WDVH_ENTSTANDEN_AM = "WDVH_ENTSTANDEN_AM";
	public static final String WDVH_ABGEHEILT_AM = "WDVH_ABGEHEILT_AM";
	public static final String WDVH_KEINE_AEVO_KZ = "WDVH_KEINE_AEVO_KZ";

	public WundVerhaeltnis() {
	}

	public WundVerhaeltnis(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(WUNDVERHAELTNISSE, (DanUserAuthorization) null, "stammdaten", "onlyItem.wundVerhaeltnis");
		lTable.setAlias("WDVH");
		lTable.setCorrespondingClass(WundVerhaeltnis.class);
		lTable.addColumn(new ColumnDescription(WDVH_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(WDVH_BEZEICHNUNG, lTable, false, 100, String.class));
		lTable.addColumn(new ColumnDescription(WDVH_DIAGNOSE_TXT, lTable, true, 254, String.class));
		lTable.addColumn(new ColumnDescription(WDVH_ENTSTEHUNGSORT, lTable, true, 100, String.class));
		lTable.addColumn(new ColumnDescription(WDVH_ENTST_HEIM_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(WDVH_ENTST_KRANKENHAUS_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(WDVH_ENTST_ZUHAUSE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(WDVH_ENTSTANDEN_AM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(WDVH_ABGEHEILT_AM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(WDVH_KEINE_AEVO_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(WDVH_BEZEICHNUNG);
	}

	public String getEntstehungsort() {
		return (String) getValue(WDVH_ENTSTEHUNGSORT);
	}

	/**
	 * A null flag counts as false, the same as in the two getters below.
	 */
	public boolean getEntstehungsOrtKzHeim() {
		return Boolean.TRUE.equals(getValue(WDVH_ENTST_HEIM_KZ));
	}

	public boolean getEntstehungsOrtKzKrankenhaus() {
		return Boolean.TRUE.equals(getValue(WDVH_ENTST_KRANKENHAUS_KZ));
	}

	public boolean getEntstehungsOrtKzZuhause() {
		return Boolean.TRUE.equals(getValue(WDVH_ENTST_ZUHAUSE_KZ));
	}

	/** Ist die Wunde abgeheilt (Abheilungsdatum erreicht)? */
	public boolean isAbgeheilt() {
		DanDate lAbgeheilt = (DanDate) getValue(WDVH_ABGEHEILT_AM);
		// A null date means the wound has not healed. Otherwise it counts as healed once the
		// healing date is no longer greater than the current time. Example: a date of tomorrow
		// gives false; today or earlier gives true.
		return lAbgeheilt != null && !lAbgeheilt.isGreaterThanOhneZeit(dan.util.Uhr.getTime());
	}

	/** Die zuletzt geaenderte nicht stornierte Wunde des Bewohners, null ohne */
	public static WundVerhaeltnis getLastWundVerhaehltnis(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(WundVerhaeltnis.class);
		// The resident object itself is bound to the id column. Boolean.FALSE on the cancel flag
		// leaves out cancelled wounds.
		lQuery.setWhereClause("WDVH_PERSCLIENT_ID = ? AND WDVH_STORNIERT_KZ = ?", pBewohner, Boolean.FALSE);
		lQuery.setOrderByClause(" ORDER BY WDVH_TIMESTAMP DESC");
		// Sorting by newest timestamp first and reading a single row gives the latest change. An
		// empty result yields null.
		lQuery.setMaxRowReading(1);
		ArrayList<WundVerhaeltnis> lListe = lQuery.executeQuery();
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Die nicht stornierten Wunden der Bewohner, die in [pVon, pBis] bestehen (entstanden und nicht vorher abgeheilt) */
	public static ArrayList<WundVerhaeltnis> queryWundVerhaeltnisseFuerRIA(ArrayList<Bewohner> pBewohner, DanDate pVon, DanDate pBis, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(WundVerhaeltnis.class);
		// Overlap test with open ends: a wound counts if it arose on or before pBis and healed on
		// or after pVon, and a null date counts as unbounded. Example: a wound that arose on the
		// 10th and healed on the 20th is included for the range 15th to 31st but not for 21st to
		// 31st. The arguments follow the order of the placeholders, which is why pBis comes before
		// pVon.
		lQuery.setWhereClause("WDVH_STORNIERT_KZ = ? AND (WDVH_ENTSTANDEN_AM IS NULL OR WDVH_ENTSTANDEN_AM <= ?) AND (WDVH_ABGEHEILT_AM IS NULL OR WDVH_ABGEHEILT_AM >= ?)",
			Boolean.FALSE, pBis, pVon);
		// The resident filter is not part of the where clause; the resident column and the
		// resident list are handed to executeQuery on the given connection.
		return lQuery.executeQuery(pDanConnection, WDVH_PERSCLIENT_ID, pBewohner);
	}
}
