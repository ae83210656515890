package dan.danReport.wizard.filter;

import dan.database.metaData.ColumnDescription;
import dan.util.FilterTyp;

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
}
