/*
 * Maps REPORT_FILTER_WERTE under the alias REFW without declaring any columns; the filter value
 * itself lives only in an in-memory field. getValue and setValue here take no column name, so they
 * overload the column-based BusinessObject accessors rather than replace them.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Wert eines Report-Filters, z.B. ein Zeitraum oder ein Eintrag einer Auswahlliste. */
public class ReportFilterWert extends BusinessObject {

	public static final String REPORT_FILTER_WERTE = "REPORT_FILTER_WERTE";

	/**
	 * Not declared as a column, so getTableDescription maps nothing to this field.
	 */
	private Object iWert;

	public ReportFilterWert() {
	}

	public ReportFilterWert(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(REPORT_FILTER_WERTE, (DanUserAuthorization) null, "stammdaten", "onlyItem.reportFilterWert");
		lTable.setAlias("REFW");
		lTable.setCorrespondingClass(ReportFilterWert.class);
		return lTable;
	}

	public Object getValue() {
		return iWert;
	}

	public void setValue(Object pWert) {
		iWert = pWert;
	}
}
