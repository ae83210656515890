/*
 * Turns a ColumnDescription into a report column definition. Display name, type, width, visibility
 * and the time flag come straight from the description. getValue reads from a business object
 * through the FunctionColumn's own getValue when the description is one, and otherwise by column
 * name. setValue always writes by column name.
 */
package dan.danReport.model;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.FunctionColumn;
import dan.project.reporter.core.model.DanRColumnDef;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Spalte eines Report-Modells, deren Wert aus einer Spalte eines Business-Objekts kommt. Ihr
 * eindeutiger Name ist "Alias.Spalte", z.B. "RECG.RECG_DATUM".
 */
public class BusinessObjectColumn implements DanRColumnDef {

	private final ColumnDescription iColumnDescription;
	private final String iUniqueName;

	public BusinessObjectColumn(ColumnDescription pColumnDescription) {
		iColumnDescription = pColumnDescription;
		// Computed once from the table alias and column name, so one column under two aliases
		// gives two unique names. AbstractRModel.getSum uses this name to locate the column and as
		// the prefix of its cache key.
		iUniqueName = pColumnDescription.getTableDescription().getAlias() + "." + pColumnDescription.getName();
	}

	public ColumnDescription getColumnDescription() {
		return iColumnDescription;
	}

	public Object getValue(BusinessObject pBusinessObject) throws Exception {
		// A FunctionColumn gets the whole business object and produces the value itself instead of
		// a lookup by name.
		if (iColumnDescription instanceof FunctionColumn) {
			return ((FunctionColumn) iColumnDescription).getValue(pBusinessObject);
		}
		return pBusinessObject.getValue(iColumnDescription.getName());
	}

	public void setValue(Object pValue, BusinessObject pBusinessObject) {
		// Writes by name even for a FunctionColumn, unlike getValue.
		pBusinessObject.setValue(iColumnDescription.getName(), pValue);
	}

	@Override
	public String getName() {
		// Returns the display name, which is not unique; use getUniqueName to identify the column.
		return iColumnDescription.getDisplayName();
	}

	@Override
	public String getUniqueName() {
		return iUniqueName;
	}

	@Override
	public Class<?> getColumnClass() {
		return iColumnDescription.getDatentyp();
	}

	@Override
	public double getWidth() {
		return iColumnDescription.getFieldWidth();
	}

	@Override
	public boolean isVisible() {
		return iColumnDescription.isInReportAnzeigen();
	}

	@Override
	public boolean isZeitSpeichern() {
		return iColumnDescription.isZeitSpeichern();
	}
}
