package dan.database;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.ColumnInterface;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.WhereBedingung;
import dan.util.comparator.BusinessObjectFieldsDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Eine Abfrage auf die Tabelle eines Business-Objekts: gewuenschte Spalten (ohne Angabe alle),
 * Bedingung, Sortierung und verbundene Tabellen (addJoinQuery ueber eine Fremdschluesselspalte).
 * executeQuery liefert die Zeilen als Business-Objekte; das SQL baut die StammdatenQuery der
 * Verbindung.
 */
public class QueryDefinition implements QueryDefinitionInterface {

	/** So viele Werte stehen hoechstens in einer IN-Liste von executeQuery(Spalte, Werte). */
	private static final int IN_LISTE_MAX = 1000;

	private final Class<? extends BusinessObject> iCorrespondingClass;
	private final TableDescription iTableDescription;
	/**
	 * null means no column has been chosen yet; getWantedColumns then fills the list with all
	 * table columns.
	 */
	private ArrayList<ColumnDescription> iWantedColumns;
	private String iWhereClause;
	private List<Object> iWhereWerte = List.of();
	private String iOrderByClause;
	private ArrayList<Object> iOrderByFields;
	/**
	 * Joined queries keep their join column and join mode in their own fields, set by
	 * addJoinQuery.
	 */
	private final ArrayList<QueryDefinition> iJoinedQueries = new ArrayList<>();
	private ColumnDescription iForeignKeyColumn;
	private boolean iInnerJoin;
	private String iAlternativeAlias;
	/**
	 * True by default, so a query must have a condition unless this is turned off.
	 */
	private boolean iNeedsAWhereClause = true;
	/**
	 * No row limit by default.
	 */
	private int iMaxRowReading = Integer.MAX_VALUE;
	private String iIndex;
	private QueryDefinition iExtraJoinedQuery;
	private String iExtraJoinColumnName;

	public QueryDefinition(Class<? extends BusinessObject> pClass) throws Exception {
		iCorrespondingClass = pClass;
		iTableDescription = BusinessObject.getTableDescription(pClass);
	}

	public Class<? extends BusinessObject> getCorrespondingClass() {
		return iCorrespondingClass;
	}

	public TableDescription getTableDescription() {
		return iTableDescription;
	}

	public ColumnDescription getColumnDescription(String pColumnName) {
		return iTableDescription.getColumn(pColumnName);
	}

	///////////////////////////////////////////
	// Spalten
	///////////////////////////////////////////

	/** Die gelesenen Spalten; ohne addWantedColumn alle Spalten der Tabelle */
	public ArrayList<ColumnDescription> getWantedColumns() {
		// After this call the list is no longer null, so a later addWantedColumn adds to the full
		// column set instead of starting a new selection.
		if (iWantedColumns == null) {
			iWantedColumns = new ArrayList<>(iTableDescription.getColumns());
		}
		return iWantedColumns;
	}

	public void addWantedColumn(String pColumnName) throws DanException {
		ColumnDescription lColumn = iTableDescription.getColumn(pColumnName);
		if (lColumn == null) {
			throw new DanException("Die Spalte " + pColumnName + " gibt es in " + iTableDescription.getTableName() + " nicht.");
		}
		if (iWantedColumns == null) {
			// The first explicit column starts an empty list, which replaces the default of all
			// columns.
			iWantedColumns = new ArrayList<>();
		}
		// A column added twice is still read only once.
		if (!iWantedColumns.contains(lColumn)) {
			iWantedColumns.add(lColumn);
		}
	}

	/** Liest auch die Spalte pColumn, etwa aus der Beschreibung einer Unterklasse derselben Tabelle */
	public void addWantedColumn(ColumnInterface pColumn) {
		if (iWantedColumns == null) {
			iWantedColumns = new ArrayList<>();
		}
		if (!iWantedColumns.contains(pColumn)) {
			// pColumn must be a ColumnDescription, otherwise the cast throws; the contains check
			// runs before the cast.
			iWantedColumns.add((ColumnDescription) pColumn);
		}
	}

	public void addWantedColumns(ArrayList<String> pColumnNames) throws DanException {
		for (String lColumnName : pColumnNames) {
			addWantedColumn(lColumnName);
		}
	}

	public void removeWantedColumn(String pColumnName) {
		// Goes through getWantedColumns, so removing one column from the default selection keeps
		// all the others.
		getWantedColumns().remove(iTableDescription.getColumn(pColumnName));
	}

	///////////////////////////////////////////
	// Bedingung und Sortierung
	///////////////////////////////////////////

	public String getWhereClause() {
		return iWhereClause;
	}

	public void setWhereClause(String pWhereClause) {
		iWhereClause = pWhereClause;
		// Drops the values of an earlier call so they are never bound to this clause.
		iWhereWerte = List.of();
	}

	/** Die Bedingung mit Platzhaltern ?, deren Werte pWerte beim Ausfuehren gebunden werden */
	public void setWhereClause(String pWhereClause, Object... pWerte) {
		iWhereClause = pWhereClause;
		iWhereWerte = Arrays.asList(pWerte);
	}

	/** Die Bedingung mit ihren Werten */
	public void setWhereClause(WhereBedingung pWhere) {
		setWhereClause(pWhere.getText(), pWhere.getWerte());
	}

	/** Die Werte der Platzhalter dieser Abfrage, der verknuepften und der zusaetzlichen Tabelle, in der Reihenfolge ihrer Bedingungen */
	public List<Object> getAlleWhereWerte() {
		// Order: this query's values, then each joined query's values (recursively, in join
		// order), then only the extra table's own values, not those of its joins. Example: own
		// [a], join [b], extra [c] gives [a, b, c]. This order must match the order of the
		// conditions in the SQL.
		ArrayList<Object> lWerte = new ArrayList<>(iWhereWerte);
		for (QueryDefinition lJoined : iJoinedQueries) {
			lWerte.addAll(lJoined.getAlleWhereWerte());
		}
		if (iExtraJoinedQuery != null) {
			lWerte.addAll(iExtraJoinedQuery.iWhereWerte);
		}
		return lWerte;
	}

	/** Ob die Abfrage auf eine Mandantentabelle eine Bedingung haben muss */
	public boolean isNeedsAWhereClause() {
		return iNeedsAWhereClause;
	}

	public void setNeedsAWhereClause(boolean pNeedsAWhereClause) {
		iNeedsAWhereClause = pNeedsAWhereClause;
	}

	/** Die ORDER BY-Klausel (mit "ORDER BY"), sonst "" */
	public String getOrderByClause() {
		// The empty string lets callers append the clause without a null check.
		return iOrderByClause == null ? "" : iOrderByClause;
	}

	public void setOrderByClause(String pOrderByClause) {
		iOrderByClause = pOrderByClause;
	}

	/** Spalten (Name oder BusinessObjectFieldsDefinition), nach denen die gelesenen Objekte sortiert werden; null ohne Angabe */
	public ArrayList<Object> getOrderByFields() {
		return iOrderByFields;
	}

	public void addOrderByField(String pColumnName) {
		addOrderBy(pColumnName);
	}

	/** Sortiert auch absteigend */
	public void addOrderByField(BusinessObjectFieldsDefinition pField) {
		addOrderBy(pField);
	}

	private void addOrderBy(Object pField) {
		if (iOrderByFields == null) {
			iOrderByFields = new ArrayList<>();
		}
		// Fields are kept in the order in which they were added.
		iOrderByFields.add(pField);
	}

	public void addOrderByFields(ArrayList<String> pColumnNames) {
		for (String lColumnName : pColumnNames) {
			addOrderByField(lColumnName);
		}
	}

	public int getMaxRowReading() {
		return iMaxRowReading;
	}

	public void setMaxRowReading(int pMaxRowReading) {
		iMaxRowReading = pMaxRowReading;
	}

	/** Der Index, den die Datenbank fuer die Abfrage nehmen soll (fuer Systeme mit Index-Hinweisen) */
	public String getIndex() {
		return iIndex;
	}

	public void setIndex(String pIndex) {
		iIndex = pIndex;
	}

	///////////////////////////////////////////
	// Verbundene Tabellen
	///////////////////////////////////////////

	public void addJoinQuery(String pForeignKeyColumnName, QueryDefinition pJoinedQuery) throws DanException {
		addJoinQuery(pForeignKeyColumnName, pJoinedQuery, false);
	}

	/**
	 * Verbindet die Tabelle von pJoinedQuery ueber die Spalte pForeignKeyColumnName dieser Tabelle;
	 * die Spalte liefert dann das ganze verbundene Objekt. Ohne pInnerJoin auch Zeilen ohne Verweis.
	 */
	public void addJoinQuery(String pForeignKeyColumnName, QueryDefinition pJoinedQuery, boolean pInnerJoin) throws DanException {
		ColumnDescription lColumn = iTableDescription.getColumn(pForeignKeyColumnName);
		if (lColumn == null) {
			// The column is checked before the joined query is changed, so a failed call leaves it
			// untouched.
			throw new DanException("Die Spalte " + pForeignKeyColumnName + " gibt es in " + iTableDescription.getTableName() + " nicht.");
		}
		// The join settings are stored on the joined query itself; joining it a second time
		// overwrites its column and mode.
		pJoinedQuery.iForeignKeyColumn = lColumn;
		pJoinedQuery.iInnerJoin = pInnerJoin;
		iJoinedQueries.add(pJoinedQuery);
	}

	public void addJoinQuery(ColumnDescription pForeignKeyColumn, QueryDefinition pJoinedQuery) throws DanException {
		addJoinQuery(pForeignKeyColumn, pJoinedQuery, false);
	}

	public void addJoinQuery(ColumnDescription pForeignKeyColumn, QueryDefinition pJoinedQuery, boolean pInnerJoin) throws DanException {
		addJoinQuery(pForeignKeyColumn.getName(), pJoinedQuery, pInnerJoin);
	}

	public ArrayList<QueryDefinition> getJoinedQueries() {
		return iJoinedQueries;
	}

	/** Die Spalte der uebergeordneten Tabelle, ueber die diese Tabelle verbunden ist */
	public ColumnDescription getForeignKeyColumn() {
		return iForeignKeyColumn;
	}

	public boolean isInnerJoin() {
		return iInnerJoin;
	}

	/**
	 * Nimmt die Tabelle von pExtraQuery in die Abfrage auf; ihre Spalte pColumnName verweist auf
	 * die ID dieser Tabelle. Ihre Spalten werden nicht gelesen, sie dient den Bedingungen.
	 */
	public void addExtraTableForFromClause(String pColumnName, QueryDefinition pExtraQuery) {
		// Only one extra table is held; a second call replaces the first.
		iExtraJoinColumnName = pColumnName;
		iExtraJoinedQuery = pExtraQuery;
	}

	public QueryDefinition getExtraJoinedQuery() {
		return iExtraJoinedQuery;
	}

	/** Die Spalte der zusaetzlichen Tabelle, die auf die ID dieser Tabelle verweist */
	public String getExtraJoinColumnName() {
		return iExtraJoinColumnName;
	}

	/** Alias, wenn dieselbe Tabelle mehrfach in der Abfrage steht */
	public void setAlternativeAlias(char pAlias) {
		iAlternativeAlias = String.valueOf(pAlias);
	}

	public String getAlternativeAlias() {
		return iAlternativeAlias;
	}

	public String getAliasOrAlternativeAlias() {
		return iAlternativeAlias != null ? iAlternativeAlias : iTableDescription.getAlias();
	}

	///////////////////////////////////////////
	// Ausfuehren
	///////////////////////////////////////////

	public <T extends BusinessObject> ArrayList<T> executeQuery() throws Exception {
		return executeQuery(BusinessObjectUtil.getDanConnection());
	}

	@SuppressWarnings("unchecked")
	public <T extends BusinessObject> ArrayList<T> executeQuery(DanConnection pDanConnection) throws Exception {
		return pDanConnection.getStammdatenQuery().queryAllgemein(this);
	}

	public <T extends BusinessObject> ArrayList<T> executeQuery(String pColumnName, ArrayList<?> pValues) throws Exception {
		return executeQuery(BusinessObjectUtil.getDanConnection(), pColumnName, pValues);
	}

	/**
	 * Die Zeilen, deren Spalte pColumnName einen der Werte hat (IDs der Business-Objekte), in
	 * Teilen zu hoechstens 1000 Werten abgefragt.
	 */
	public <T extends BusinessObject> ArrayList<T> executeQuery(DanConnection pDanConnection, String pColumnName, ArrayList<?> pValues) throws Exception {
		// Condition and values are saved here and restored in finally, so the query is left as it
		// was, even if one chunk fails. The fields change while the loop runs, so the instance
		// must not be used elsewhere during the call.
		String lWhereClause = iWhereClause;
		List<Object> lWhereWerte = iWhereWerte;
		ArrayList<T> lResult = new ArrayList<>();
		try {
			// Example: 2500 values give chunks 0-999, 1000-1999 and 2000-2499, so three queries.
			// An empty list runs no query and returns an empty list.
			for (int i = 0; i < pValues.size(); i += IN_LISTE_MAX) {
				WhereBedingung lIn = new WhereBedingung().addIn(pColumnName, pValues.subList(i, Math.min(i + IN_LISTE_MAX, pValues.size())));
				// An existing condition is put in parentheses so that an OR inside it cannot bind
				// across the AND.
				iWhereClause = lWhereClause == null || lWhereClause.isBlank() ? lIn.getText() : "(" + lWhereClause + ") AND " + lIn.getText();
				// A new list for each chunk: the saved list may be immutable (List.of or
				// Arrays.asList) and must stay unchanged for the restore.
				iWhereWerte = new ArrayList<>(lWhereWerte);
				iWhereWerte.addAll(Arrays.asList(lIn.getWerte()));
				// Results are appended in chunk order, so any sort order holds only within a
				// chunk. A value listed in two chunks returns its rows twice.
				lResult.addAll(executeQuery(pDanConnection));
			}
		} finally {
			iWhereClause = lWhereClause;
			iWhereWerte = lWhereWerte;
		}
		return lResult;
	}

	public Long executeQueryCount() throws Exception {
		return executeQueryCount(BusinessObjectUtil.getDanConnection());
	}

	public Long executeQueryCount(DanConnection pDanConnection) throws Exception {
		// false: the query text is not printed.
		return pDanConnection.getStammdatenQuery().queryAllgemeinCount(this, false);
	}
}
