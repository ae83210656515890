package dan.database.implementation;

/** Die SQL-Werte fuer wahr und falsch */
public interface SQLKeyWords {

	/**
	 * Both defaults hand on to TulipanSQLKeyWords, so every implementing class writes the same
	 * boolean literals unless it overrides them.
	 */
	default String getSQL_TRUE() {
		return TulipanSQLKeyWords.getSQL_TRUE();
	}

	default String getSQL_FALSE() {
		return TulipanSQLKeyWords.getSQL_FALSE();
	}
}
