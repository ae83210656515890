/*
 * Maps the ABWESENHEITSGRUENDE table onto a business object. getTableDescription registers the
 * table under the alias ABGR with its columns, and the getters read those columns by name through
 * getValue. queryAbwesenheitsgruendeEinfach loads the rows of the current Mandant sorted by their
 * designation. toString shows the designation, or the superclass text when none is set.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Der Grund einer Abwesenheit; er bestimmt, wie viele Tage davon berechnet werden (je Abwesenheit oder je Jahr). */
public class Abwesenheitsgrund extends Veraenderungsgrund {

	public static final String ABWESENHEITSGRUENDE = "ABWESENHEITSGRUENDE";
	public static final String ABGR_BEZEICHNUNG = "ABGR_BEZEICHNUNG";
	public static final String ABGR_MAX_TAGE = "ABGR_MAX_TAGE";
	public static final String ABGR_EINHEIT_MAX_TAGE = "ABGR_EINHEIT_MAX_TAGE";
	public static final String ABGR_TAGESPFLEGE_PFLEGETAGE_KZ = "ABGR_TAGESPFLEGE_PFLEGETAGE_KZ";
	public static final String ABGR_TAGESPFLEGE_NUR_SZ_KZ = "ABGR_TAGESPFLEGE_NUR_SZ_KZ";

	public Abwesenheitsgrund() {
	}

	public Abwesenheitsgrund(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		// Registers the table under the alias ABGR. Abwesenheitsgrund is set as the corresponding
		// class, so query results for this table come back as objects of this class.
		TableDescription lTable = new TableDescription(ABWESENHEITSGRUENDE, (DanUserAuthorization) null, "stammdaten", "onlyItem.abwesenheitsgrund");
		lTable.setAlias("ABGR");
		lTable.setCorrespondingClass(Abwesenheitsgrund.class);
		// Only the designation column passes false as the third argument; every other column
		// passes true. The numbers 50, 3 and 2 are the lengths given to each column description.
		lTable.addColumn(new ColumnDescription(ABGR_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(ABGR_MAX_TAGE, lTable, true, 3, Long.class));
		lTable.addColumn(new ColumnDescription(ABGR_EINHEIT_MAX_TAGE, lTable, true, 2, String.class));
		// The two flag columns are declared as Boolean and, unlike the columns above, get no
		// length.
		lTable.addColumn(new ColumnDescription(ABGR_TAGESPFLEGE_PFLEGETAGE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(ABGR_TAGESPFLEGE_NUR_SZ_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(ABGR_BEZEICHNUNG);
	}

	public Long getMaximaleTageBerechnen() {
		return (Long) getValue(ABGR_MAX_TAGE);
	}

	public String getEinheitMaxTage() {
		return (String) getValue(ABGR_EINHEIT_MAX_TAGE);
	}

	/** Gilt der Grund fuer Tage der Tagespflege (die Abwesenheitstage sind dann die Pflegetage mit Abwesenheit)? */
	public boolean isTagespflegePflegetage() {
		// Boolean.TRUE.equals returns false both for a stored false and for a missing value, so an
		// unset flag reads as not applying.
		return Boolean.TRUE.equals(getValue(ABGR_TAGESPFLEGE_PFLEGETAGE_KZ));
	}

	/** Traegt in der Tagespflege nur der Selbstzahler die Abwesenheitstage? */
	@Override
	public boolean isTagespflegeNurSelbstzahler() {
		// Like isTagespflegePflegetage, a null value counts as false.
		return Boolean.TRUE.equals(getValue(ABGR_TAGESPFLEGE_NUR_SZ_KZ));
	}

	/** Alle Gruende des aktuellen Mandanten */
	public static ArrayList<Abwesenheitsgrund> queryAbwesenheitsgruendeEinfach() throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Abwesenheitsgrund.class);
		// The Mandant filter is built with the alias ABGR, which has to match the alias set in
		// getTableDescription.
		new WhereBedingung().addAktuellerMandant("ABGR").setzeIn(lQuery);
		// The result is ordered by the designation column as the database sorts it.
		lQuery.setOrderByClause(" ORDER BY " + ABGR_BEZEICHNUNG);
		return lQuery.executeQuery();
	}
	@Override
	public String toString() {
		// When getBezeichnung is null, the text falls back to the superclass representation
		// instead of showing null.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
