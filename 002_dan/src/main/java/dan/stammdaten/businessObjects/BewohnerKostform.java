/*
 * Stores each recorded Stand of a resident's Kostformen and finds the current one. Insertion
 * stamps the capture time; queryAktuellenStand picks the newest row marked current. The version
 * column tells whether a row uses the old storage in the Stand or the newer assignments.
 */
package dan.stammdaten.businessObjects;

import java.util.ArrayList;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.database.DanConnection;
import dan.util.DanDate;
import dan.util.Uhr;

public class BewohnerKostform extends BusinessObject {

	public static final String CLIENT_KOSTFORMEN = "CLIENT_KOSTFORMEN";
	public static final String CLKF_AKTUELL_KZ = "CLKF_AKTUELL_KZ";
	public static final String CLKF_PERSCLIENT_ID = "CLKF_PERSCLIENT_ID";
	public static final String CLKF_STAND = "CLKF_STAND";
	public static final String CLKF_ERFASST_AM = "CLKF_ERFASST_AM";
	public static final String CLKF_VERSION = "CLKF_VERSION";

	public BewohnerKostform() {
	}

	public BewohnerKostform(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_KOSTFORMEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerKostform");
		lTable.setAlias("CLKF");
		lTable.setCorrespondingClass(BewohnerKostform.class);
		lTable.addColumn(new ColumnDescription(CLKF_AKTUELL_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLKF_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLKF_STAND, lTable, true, 10, Long.class));
		ColumnDescription lErfasstAm = new ColumnDescription(CLKF_ERFASST_AM, lTable, true, DanDate.class);
		// The capture time column is marked with setZeitSpeichern(true).
		lErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lErfasstAm);
		// Version 1: die Kostformen stehen nur am Stand, ab Version 2 als Zuordnungen (ZuordnungKostformBewohnerKostform)
		ColumnDescription lVersion = new ColumnDescription(CLKF_VERSION, lTable, true, 2, Long.class);
		// New rows default to version 2, so only rows explicitly holding 1 count as version 1.
		lVersion.setDefaultValue(Long.valueOf(2));
		lTable.addColumn(lVersion);
		return lTable;
	}

	@Override
	public void preInsert() throws Exception {
		super.preInsert();
		// An explicitly set capture time is kept; only a missing one is set to the current time,
		// after the base class's own preparation.
		if (getErfasstAm() == null) {
			setValue(CLKF_ERFASST_AM, Uhr.getTime());
		}
	}

	public DanDate getErfasstAm() {
		return (DanDate) getValue(CLKF_ERFASST_AM);
	}

	/** Die laufende Nummer des Stands beim Bewohner */
	public Long getStand() {
		return (Long) getValue(CLKF_STAND);
	}

	public boolean isVersion1() {
		// Comparing with Long 1 through equals makes a null version return false instead of
		// throwing.
		return Long.valueOf(1).equals(getValue(CLKF_VERSION));
	}

	/** Der aktuelle (zuletzt erfasste) Stand der Kostformen des Bewohners, null ohne */
	public static BewohnerKostform queryAktuellenStand(Bewohner pBewohner) throws Exception {
		return queryAktuellenStand(pBewohner, BusinessObjectUtil.getDanConnection());
	}

	public static BewohnerKostform queryAktuellenStand(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BewohnerKostform.class);
		lQuery.setWhereClause("CLKF_PERSCLIENT_ID = ? AND CLKF_AKTUELL_KZ = ?", pBewohner, Boolean.TRUE);
		// Highest Stand wins and the higher id breaks ties; only one row is read, and null comes
		// back when the resident has no current row.
		lQuery.setOrderByClause(" ORDER BY CLKF_STAND DESC, CLKF_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<BewohnerKostform> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
