/*
 * Maps a row that attaches one service or service type to a KostenaufteilungStationaer through
 * KOAL_KOAS_ID, and it also names the resident. KostenaufteilungStationaer.addLeistung ties rows
 * to their split. Its query method gathers them back and groups them by that same reference.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.Leistungstyp;

/** Eine Leistung (oder ein ganzer Leistungstyp), die eine Kostenaufteilung betrifft. */
public class KostenaufteilungLeistung extends BusinessObject {

	public static final String KOSTENAUFTEILUNG_LEISTUNGEN = "KOSTENAUFTEILUNG_LEISTUNGEN";
	public static final String KOAL_KOAS_ID = "KOAL_KOAS_ID";
	public static final String KOAL_PERSCLIENT_ID = "KOAL_PERSCLIENT_ID";
	public static final String KOAL_LEIS_ID = "KOAL_LEIS_ID";
	public static final String KOAL_LEISTUNGSTYP = "KOAL_LEISTUNGSTYP";

	public KostenaufteilungLeistung() {
	}

	public KostenaufteilungLeistung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KOSTENAUFTEILUNG_LEISTUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.kostenaufteilungLeistung");
		lTable.setAlias("KOAL");
		lTable.setCorrespondingClass(KostenaufteilungLeistung.class);
		// KOAL_KOAS_ID holds the owning split. KostenaufteilungStationaer reads its id through
		// getKostenaufteilung to sort loaded rows into the right list.
		lTable.addColumn(new ColumnDescription(KOAL_KOAS_ID, lTable, false, 15, KostenaufteilungStationaer.class));
		lTable.addColumn(new ColumnDescription(KOAL_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(KOAL_LEIS_ID, lTable, true, 15, Leistung.class));
		lTable.addColumn(new ColumnDescription(KOAL_LEISTUNGSTYP, lTable, true, 3, Leistungstyp.class));
		return lTable;
	}

	public KostenaufteilungStationaer getKostenaufteilung() {
		return (KostenaufteilungStationaer) getValue(KOAL_KOAS_ID);
	}

	public Leistung getLeistung() {
		return (Leistung) getValue(KOAL_LEIS_ID);
	}

	/**
	 * Read together with getLeistung, since the class comment lets a row stand for a whole
	 * Leistungstyp rather than a single Leistung.
	 */
	public Leistungstyp getLeistungsTyp() {
		return (Leistungstyp) getValue(KOAL_LEISTUNGSTYP);
	}
}
