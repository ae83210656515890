/*
 * Maps one row of the TRINKPLAN_BILANZIERUNG table onto a business object whose values are read by
 * column name through getValue and cast by the getters. getTableDescription declares the columns,
 * with the resident and the drink stored as references to Bewohner and Getraenk. getTJournalText
 * turns an entry's intake and output into one text line, and queryTrinkplanBilanzierung reads a
 * resident's non-cancelled entries for a time range, sorted by time. Through the Schichten
 * interface the entry's date also serves as its shift time.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Schichten;

import java.util.ArrayList;

/** Ein Eintrag des Trinkplans / der Bilanzierung: Einfuhr (mit Getraenk) und Ausfuhr in ml. */
public class TrinkplanBilanzierung extends BusinessObject implements Stornierbar, Schichten {

	/**
	 * Table name passed to TableDescription; the TRBI_ column names below all share the alias TRBI
	 * set in getTableDescription.
	 */
	public static final String TRINKPLAN_BILANZIERUNG = "TRINKPLAN_BILANZIERUNG";
	public static final String TRBI_PERSCLIENT_ID = "TRBI_PERSCLIENT_ID";
	public static final String TRBI_DATUM = "TRBI_DATUM";
	public static final String TRBI_FIRST_USER = "TRBI_FIRST_USER";
	public static final String TRBI_GETR_ID = "TRBI_GETR_ID";
	public static final String TRBI_EINFUHR = "TRBI_EINFUHR";
	public static final String TRBI_AUSFUHR = "TRBI_AUSFUHR";

	public TrinkplanBilanzierung() {
	}

	public TrinkplanBilanzierung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(TRINKPLAN_BILANZIERUNG, (DanUserAuthorization) null, "stammdaten", "onlyItem.trinkplanBilanzierung");
		lTable.setAlias("TRBI");
		lTable.setCorrespondingClass(TrinkplanBilanzierung.class);
		lTable.addColumn(new ColumnDescription(TRBI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		ColumnDescription lDatum = new ColumnDescription(TRBI_DATUM, lTable, false, DanDate.class);
		// The date column is marked with setZeitSpeichern(true), so the time of day belongs to the
		// value; getSchichtTime and the range query both work with this same value.
		lDatum.setZeitSpeichern(true);
		lTable.addColumn(lDatum);
		lTable.addColumn(new ColumnDescription(TRBI_FIRST_USER, lTable, true, 30, String.class));
		lTable.addColumn(new ColumnDescription(TRBI_GETR_ID, lTable, true, 15, Getraenk.class));
		lTable.addColumn(new ColumnDescription(TRBI_EINFUHR, lTable, true, 5, Long.class));
		lTable.addColumn(new ColumnDescription(TRBI_AUSFUHR, lTable, true, 5, Long.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(TRBI_PERSCLIENT_ID);
	}

	public DanDate getDatum() {
		return (DanDate) getValue(TRBI_DATUM);
	}

	/**
	 * The shift of an entry is derived from TRBI_DATUM alone; there is no separate shift column.
	 */
	@Override
	public DanDate getSchichtTime() {
		return getDatum();
	}

	public String getFirstUser() {
		return (String) getValue(TRBI_FIRST_USER);
	}

	public Getraenk getGetraenk() {
		return (Getraenk) getValue(TRBI_GETR_ID);
	}

	public Long getEinfuhr() {
		return (Long) getValue(TRBI_EINFUHR);
	}

	public Long getAusfuhr() {
		return (Long) getValue(TRBI_AUSFUHR);
	}

	/** Einfuhr und Ausfuhr als Text, z. B. "Einfuhr 200 ml (Tee), Ausfuhr 150 ml" */
	public String getTJournalText(DanConnection pDanConnection) {
		// Collecting the parts first puts ", " only between values that are present. Example:
		// Einfuhr 200, drink Tee, Ausfuhr 150 gives "Einfuhr 200 ml (Tee), Ausfuhr 150 ml"; with
		// only Ausfuhr 150 it gives "Ausfuhr 150 ml".
		ArrayList<String> lTeile = new ArrayList<>();
		if (getEinfuhr() != null) {
			// The drink name in brackets is added only when both the drink and its Bezeichnung are
			// non-null; otherwise the part ends at "ml".
			lTeile.add("Einfuhr " + getEinfuhr() + " ml" + (getGetraenk() != null && getGetraenk().getBezeichnung() != null ? " (" + getGetraenk().getBezeichnung() + ")" : ""));
		}
		if (getAusfuhr() != null) {
			lTeile.add("Ausfuhr " + getAusfuhr() + " ml");
		}
		// With neither intake nor output set, the list is empty and the result is an empty string,
		// not null.
		return String.join(", ", lTeile);
	}

	/** Die nicht stornierten Eintraege des Bewohners in [pVon, pBis), mit Getraenk, nach Zeit */
	public static ArrayList<TrinkplanBilanzierung> queryTrinkplanBilanzierung(Bewohner pBewohner, DanDate pVon, DanDate pBis, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(TrinkplanBilanzierung.class);
		// The drink is joined so that each result carries its Getraenk, which getTJournalText
		// reads for the name.
		lQuery.addJoinQuery(TRBI_GETR_ID, new QueryDefinition(Getraenk.class));
		// The range is half-open: an entry exactly at pVon is included, one exactly at pBis is
		// not, so adjoining ranges never count an entry twice. Cancelled rows are left out by
		// binding Boolean.FALSE to the cancel flag.
		lQuery.setWhereClause("TRBI_PERSCLIENT_ID = ? AND TRBI_STORNIERT_KZ = ? AND TRBI_DATUM >= ? AND TRBI_DATUM < ?", pBewohner, Boolean.FALSE, pVon, pBis);
		// Ascending by TRBI_DATUM, so entries come back in the order they were recorded in time.
		lQuery.setOrderByClause(" ORDER BY TRBI_DATUM");
		return lQuery.executeQuery(pDanConnection);
	}
}
