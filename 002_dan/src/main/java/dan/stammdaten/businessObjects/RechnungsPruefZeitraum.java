/*
 * Stores periods of a resident whose invoices are to be checked again, each with a reason text and
 * the moment it was recorded, in RECHNUNGS_PRUEF_ZEITRAEUME under the alias REPZ. The
 * five-argument constructor fills every declared column for a new entry. getMinimalesVonDatum runs
 * a plain SQL aggregate to find the earliest start among the current mandant's rows.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.implementation.DanResultSet;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.List;

/**
 * Ein Zeitraum eines Bewohners, dessen Rechnungen neu zu pruefen sind, weil sich abrechnungsrelevante
 * Daten (z.B. Pflegestufe, Aufnahme) nachtraeglich geaendert haben, mit Grund und Zeitpunkt.
 */
public class RechnungsPruefZeitraum extends BusinessObject {

	public static final String RECHNUNGS_PRUEF_ZEITRAEUME = "RECHNUNGS_PRUEF_ZEITRAEUME";
	public static final String REPZ_PERSCLIENT_ID = "REPZ_PERSCLIENT_ID";
	public static final String REPZ_GUELTIG_VON = "REPZ_GUELTIG_VON";
	public static final String REPZ_GUELTIG_BIS = "REPZ_GUELTIG_BIS";
	public static final String REPZ_GRUND = "REPZ_GRUND";
	public static final String REPZ_ZEITPUNKT = "REPZ_ZEITPUNKT";

	public RechnungsPruefZeitraum() {
	}

	public RechnungsPruefZeitraum(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECHNUNGS_PRUEF_ZEITRAEUME, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungsPruefZeitraum");
		lTable.setAlias("REPZ");
		lTable.setCorrespondingClass(RechnungsPruefZeitraum.class);
		lTable.addColumn(new ColumnDescription(REPZ_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(REPZ_GUELTIG_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(REPZ_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(REPZ_GRUND, lTable, true, 254, String.class));
		// Only the timestamp column is flagged with setZeitSpeichern; the validity dates are not.
		ColumnDescription lZeitpunkt = new ColumnDescription(REPZ_ZEITPUNKT, lTable, false, DanDate.class);
		lZeitpunkt.setZeitSpeichern(true);
		lTable.addColumn(lZeitpunkt);
		return lTable;
	}

	/**
	 * Sets all five declared columns in one step and passes no id to the superclass, unlike the
	 * Long constructor.
	 */
	public RechnungsPruefZeitraum(Bewohner pBewohner, DanDate pVon, DanDate pBis, String pGrund, DanDate pZeitpunkt) {
		setValue(REPZ_PERSCLIENT_ID, pBewohner);
		setValue(REPZ_GUELTIG_VON, pVon);
		setValue(REPZ_GUELTIG_BIS, pBis);
		setValue(REPZ_GRUND, pGrund);
		setValue(REPZ_ZEITPUNKT, pZeitpunkt);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(REPZ_GUELTIG_VON);
	}

	/** Der frueheste Beginn der zu pruefenden Zeitraeume des aktuellen Mandanten; null ohne */
	public static DanDate getMinimalesVonDatum() throws Exception {
		DanConnection lDanConnection = BusinessObjectUtil.getDanConnection();
		// Written as plain SQL rather than as a QueryDefinition, with the current mandant's id
		// bound as the only parameter; MIN over no matching rows still returns one row, holding
		// NULL.
		DanResultSet lResult = lDanConnection.executeQuery("SELECT MIN(" + REPZ_GUELTIG_VON + ") AS MIN_VON FROM " + RECHNUNGS_PRUEF_ZEITRAEUME
				+ " WHERE REPZ_MAND_ID = ?", List.of(lDanConnection.getCurrentMandant().getId()));
		// The finally block closes the result set whether next() and reading the column succeed or
		// throw.
		try {
			return lResult.next() ? lResult.getDateNull("MIN_VON") : null;
		} finally {
			lResult.close();
		}
	}
}
