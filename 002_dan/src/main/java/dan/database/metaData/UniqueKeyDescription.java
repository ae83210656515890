/*
 * Keeps a name and an ordered list of column names, duplicates included, and getColumnNames hands
 * out that list itself rather than a copy.
 */
package dan.database.metaData;

import java.util.ArrayList;

/** Spalten, deren Werte zusammen in der Tabelle eindeutig sein muessen */
public class UniqueKeyDescription {

	private final String iName;
	private final ArrayList<String> iColumnNames = new ArrayList<>();

	/**
	 * A key built this way has a null name.
	 */
	public UniqueKeyDescription() {
		this(null);
	}

	public UniqueKeyDescription(String pName) {
		iName = pName;
	}

	public String getName() {
		return iName;
	}

	public void addColumnName(String pColumnName) {
		iColumnNames.add(pColumnName);
	}

	public ArrayList<String> getColumnNames() {
		return iColumnNames;
	}
}
