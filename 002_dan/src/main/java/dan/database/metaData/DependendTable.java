/*
 * Describes a table whose foreign-key column points at the described table, plus the delete rule
 * for its rows. Its name and display name are not stored: each call looks up the class's
 * TableDescription again and passes on any exception from that lookup.
 */
package dan.database.metaData;

import dan.stammdaten.businessObjects.BusinessObject;

/** Eine Tabelle, deren Spalte pFkColumnName auf die beschriebene Tabelle verweist */
public class DependendTable {

	private final Class<? extends BusinessObject> iCorrespondingClass;
	private final String iFkColumnName;
	private final DependendTableOnDeleteRule iOnDeleteRule;

	public DependendTable(Class<? extends BusinessObject> pClass, String pFkColumnName, DependendTableOnDeleteRule pRule) {
		iCorrespondingClass = pClass;
		iFkColumnName = pFkColumnName;
		iOnDeleteRule = pRule;
	}

	public Class<? extends BusinessObject> getCorrespondingClass() {
		return iCorrespondingClass;
	}

	public String getFkColumnName() {
		return iFkColumnName;
	}

	public DependendTableOnDeleteRule getOnDeleteRule() {
		return iOnDeleteRule;
	}

	/**
	 * Example: for a class whose description has table name X, this returns X.
	 */
	public String getName() throws Exception {
		return BusinessObject.getTableDescription(iCorrespondingClass).getTableName();
	}

	public String getDisplayName() throws Exception {
		return BusinessObject.getTableDescription(iCorrespondingClass).getDisplayName();
	}
}
