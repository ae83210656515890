package dan.project.reporter.core.model;

/** Die Daten eines Reports: Zeilen zu den Spalten seiner Modell-Definition. */
public interface DanRModel {

	DanRModelDef getModelDef();

	int getRowCount();

	Object getValueAt(int pRowIndex, int pColumnIndex) throws Exception;

	void setValueAt(Object pValue, int pRowIndex, int pColumnIndex) throws Exception;

	/**
	 * An unknown unique name raises IllegalArgumentException before any value is read.
	 */
	default Object getValueAt(int pRowIndex, String pUniqueName) throws Exception {
		return getValueAt(pRowIndex, getModelDef().getColumnIndexChecked(pUniqueName));
	}
}
