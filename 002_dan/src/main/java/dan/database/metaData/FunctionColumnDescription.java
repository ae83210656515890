/*
 * Abstract function column that adds no behaviour; it passes every argument, including the
 * explicit label key, unchanged to FunctionColumn.
 */
package dan.database.metaData;

/** Funktionsspalte mit eigener Beschriftung (pLabelKey) */
public abstract class FunctionColumnDescription extends FunctionColumn {

	public FunctionColumnDescription(String pName, TableDescription pTable, int pLength, Class<?> pDatentyp, String[] pBenoetigteSpalten, String pLabelKey) {
		super(pName, pTable, pLength, pDatentyp, pBenoetigteSpalten, pLabelKey);
	}
}
