package dan.database.metaData;

/** Was mit abhaengigen Zeilen geschieht, wenn die Zeile geloescht wird, auf die sie verweisen */
public enum DependendTableOnDeleteRule {
	/** die abhaengigen Zeilen werden mitgeloescht */
	CASCADE,
	/** solange abhaengige Zeilen bestehen, wird nicht geloescht */
	RESTRICT
}
