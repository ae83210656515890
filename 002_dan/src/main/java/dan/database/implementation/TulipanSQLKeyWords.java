package dan.database.implementation;

/** Die SQL-Werte fuer wahr und falsch der Kennzeichen-Spalten (_KZ, boolean) */
public final class TulipanSQLKeyWords {

	/**
	 * A private constructor, so no instances can be made. There are only static accessors.
	 */
	private TulipanSQLKeyWords() {
	}

	public static String getSQL_TRUE() {
		// TRUE and FALSE are the boolean literals of PostgreSQL.
		return "TRUE";
	}

	public static String getSQL_FALSE() {
		return "FALSE";
	}
}
