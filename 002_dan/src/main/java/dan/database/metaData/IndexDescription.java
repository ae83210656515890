/*
 * Holds an index name and its column names in the order they are added; duplicates are kept.
 */
package dan.database.metaData;

import java.util.ArrayList;

/** Ein Datenbankindex ueber die genannten Spalten */
public class IndexDescription {

	private final String iName;
	private final ArrayList<String> iColumnNames = new ArrayList<>();

	public IndexDescription(String pName) {
		iName = pName;
	}

	public String getName() {
		return iName;
	}

	public void addColumnName(String pColumnName) {
		iColumnNames.add(pColumnName);
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes alter this index.
	 */
	public ArrayList<String> getColumnNames() {
		return iColumnNames;
	}
}
