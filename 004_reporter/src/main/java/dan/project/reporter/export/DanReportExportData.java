package dan.project.reporter.export;

import dan.project.reporter.core.model.DanRColumnDef;

/**
 * Baut die Zeilen eines Exports. Die Start-, Wert- und Ende-Methoden liefern jeweils den Text, der
 * an dieser Stelle geschrieben wird, oder null, wenn dort nichts zu schreiben ist.
 */
public interface DanReportExportData {

	/**
	 * A header row is its start text, one value per column name and its finish text. Data rows
	 * follow the same pattern.
	 */
	String getStartModelHeader();

	String getModelHeaderValue(String pColumnName);

	String getFinishModelHeader();

	String getStartModelDataLine();

	String getModelDataLineValue(Object pValue, DanRColumnDef pColumnDef);

	/**
	 * pName is the unique name of the model the row belongs to.
	 */
	String getFinishModelDataLine(String pName);

	String getValueAsString(Object pValue, DanRColumnDef pColumnDef);

	boolean isDataTypeValid(Class<?> pColumnClass);

	/** Text am Ende des Exports, null fuer keinen. */
	String getFinish();

	/** Zeilentrenner. */
	String getNewLine();

	/** Ohne Zeilentrenner nach der letzten Zeile. */
	boolean isWithoutLastEnter();
}
