/*
 * Holds one filter condition on a column and tests rows against it. isErfuellt reads the column by
 * name from the row, and the FilterTyp decides how iValue is read: as a collection or as a
 * ZeitPeriode.
 */
package dan.danReport.wizard.filter;

import dan.database.metaData.ColumnDescription;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;
import dan.util.FilterTyp;
import dan.util.ZeitPeriode;

import java.util.Collection;

/** Ein Filter einer Auswertung auf eine Spalte: wie er gilt (FilterTyp) und sein Wert (z.B. die Liste der IDs). */
public class DanRFilter {

	private final ColumnDescription iColumn;
	private final FilterTyp iFilterTyp;
	private final Object iValue;

	public DanRFilter(ColumnDescription pColumn, FilterTyp pFilterTyp, Object pValue) {
		iColumn = pColumn;
		iFilterTyp = pFilterTyp;
		iValue = pValue;
	}

	public ColumnDescription getColumn() {
		return iColumn;
	}

	public FilterTyp getFilterTyp() {
		return iFilterTyp;
	}

	public Object getValue() {
		return iValue;
	}

	/**
	 * Business objects compare by their ID, other values as they are.
	 */
	private static Object id(Object pWert) {
		return pWert instanceof BusinessObject ? ((BusinessObject) pWert).getId() : pWert;
	}

	/** Ob die Zeile pRow den Filter erfuellt */
	public boolean isErfuellt(BusinessObject pRow) {
		Object lWert = pRow.getValue(iColumn.getName());
		return switch (iFilterTyp) {
		case GLEICH_JA -> Boolean.TRUE.equals(lWert);
		// Matches by ID, so a different instance of the same object still counts; entries with a
		// null ID never match.
		case LISTE -> ((Collection<?>) iValue).stream().anyMatch(pId -> id(pId) != null && id(pId).equals(id(lWert)));
		case LISTE_JAVA -> ((Collection<?>) iValue).contains(lWert);
		// A date matches when it lies in the period, tested as the one-day range from date to
		// date; a missing date never matches.
		case ZEITRAUM_FEST -> lWert != null
				&& ZeitPeriode.hatUeberschneidung((DanDate) lWert, (DanDate) lWert, ((ZeitPeriode) iValue).getVon(), ((ZeitPeriode) iValue).getBis());
		};
	}
}
