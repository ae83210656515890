/*
 * Records that a Leistung was provided to a resident on a given day, with an optional quantity, in
 * LEISTUNGSNACHWEISE. The class is Stornierbar, and its query leaves out cancelled rows.
 * queryLeistungsnachweise loads a resident's active records within an optional date range, sorted
 * by date. isForLeistungen checks a record against wrapped services and their validity periods.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import dan.stammdaten.businessObjects.util.WBLeistungsWrapper;

import java.util.ArrayList;

/** Der Nachweis, dass eine einzeln nachzuweisende Leistung an einem Tag erbracht wurde. */
public class Leistungsnachweis extends BusinessObject implements Stornierbar {

	public static final String LEISTUNGSNACHWEISE = "LEISTUNGSNACHWEISE";
	public static final String LENA_PERSCLIENT_ID = "LENA_PERSCLIENT_ID";
	public static final String LENA_LEIS_ID = "LENA_LEIS_ID";
	public static final String LENA_DATUM = "LENA_DATUM";
	public static final String LENA_ANZAHL = "LENA_ANZAHL";

	public Leistungsnachweis() {
	}

	public Leistungsnachweis(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(LEISTUNGSNACHWEISE, (DanUserAuthorization) null, "stammdaten", "onlyItem.leistungsnachweis");
		lTable.setAlias("LENA");
		lTable.setCorrespondingClass(Leistungsnachweis.class);
		lTable.addColumn(new ColumnDescription(LENA_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(LENA_LEIS_ID, lTable, false, 15, Leistung.class));
		lTable.addColumn(new ColumnDescription(LENA_DATUM, lTable, false, DanDate.class));
		// The quantity column is optional and stored as a Double; getAnzahl supplies the default
		// when it is empty.
		lTable.addColumn(new ColumnDescription(LENA_ANZAHL, lTable, true, Double.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(LENA_PERSCLIENT_ID);
	}

	public Leistung getLeistung() {
		return (Leistung) getValue(LENA_LEIS_ID);
	}

	public DanDate getDatum() {
		return (DanDate) getValue(LENA_DATUM);
	}

	/** Die erbrachte Anzahl; ohne Angabe eine */
	public double getAnzahl() {
		Double lAnzahl = (Double) getValue(LENA_ANZAHL);
		// A missing quantity counts as one unit. For example, null gives 1.0, and a stored 2.5
		// gives 2.5.
		return lAnzahl == null ? 1d : lAnzahl.doubleValue();
	}

	/** Gehoert der Nachweis (Leistung und Tag) zu einer der Leistungen pListe in ihrem Zeitraum? */
	public boolean isForLeistungen(ArrayList<WBLeistungsWrapper> pListe) {
		for (WBLeistungsWrapper lWrapper : pListe) {
			// The service and the date must both match the same wrapper. The first match returns
			// true, and an empty list gives false.
			if (lWrapper.getLeistung().equals(getLeistung()) && lWrapper.isGueltig(getDatum())) {
				return true;
			}
		}
		return false;
	}

	public static ArrayList<Leistungsnachweis> queryLeistungsnachweise(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Leistungsnachweis.class);
		lQuery.addJoinQuery(LENA_LEIS_ID, new QueryDefinition(Leistung.class));
		// Rows without a date are excluded, so the range filters and the ORDER BY only see dated
		// records. The resident filter uses pBewohner's id, so pBewohner must not be null.
		WhereBedingung lWhere = new WhereBedingung().add(LENA_PERSCLIENT_ID + " = ?", pBewohner.getId()).add("LENA.LENA_STORNIERT_KZ = ?", Boolean.FALSE)
				.add("LENA." + LENA_DATUM + " IS NOT NULL");
		// Either bound may be null, which leaves that side open. The bounds are widened to the
		// start and end of their days, so a record dated on pBis itself is still included.
		if (pVon != null) {
			lWhere.add("LENA." + LENA_DATUM + " >= ?", pVon.getStartOfDay());
		}
		if (pBis != null) {
			lWhere.add("LENA." + LENA_DATUM + " <= ?", pBis.getEndOfDay());
		}
		lWhere.setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY LENA." + LENA_DATUM);
		return lQuery.executeQuery();
	}
}
