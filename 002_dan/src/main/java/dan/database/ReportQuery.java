package dan.database;

import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;

/** Bedingungen der Auswahllisten und Auswertungen */
public final class ReportQuery {

	private ReportQuery() {
	}

	/** Die Bedingung, mit der Listen die Zeilen der Klasse zeigen: ohne stornierte; null ohne Bedingung */
	public static String getDefaultWhere(Class<?> pClass, DatabaseFormatter pFormat) throws Exception {
		TableDescription lTable = BusinessObject.getTableDescription(pClass);
		// The column name is the alias followed by _STORNIERT_KZ; for example, alias PERS gives
		// PERS_STORNIERT_KZ. A table without this column gets no condition.
		String lStorniert = lTable.getAlias() + "_STORNIERT_KZ";
		return lTable.getColumn(lStorniert) == null ? null : lStorniert + " = " + pFormat.getSQL_FALSE();
	}
}
