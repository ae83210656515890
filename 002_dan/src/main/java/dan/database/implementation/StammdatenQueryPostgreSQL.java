/*
 * Supplies the PostgreSQL-specific parts of the master-data queries to StammdatenQuery. It writes
 * the FROM and JOIN text, adds an extra joined table together with its condition, gives the query
 * for the current timestamp, and fully loads a Bewohner's lookup-table references. The table and
 * column existence checks share existiert, which reads the boolean column VORHANDEN from a single
 * row.
 */
package dan.database.implementation;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Person;

import java.sql.SQLException;
import java.util.List;

/** Die Abfragen der Stammdaten in der Form von PostgreSQL */
public class StammdatenQueryPostgreSQL extends StammdatenQuery {

	public StammdatenQueryPostgreSQL(DanConnection pDanConnection) throws DanException {
		super(pDanConnection);
	}

	/** Die erste Tabelle steht im FROM, jede verbundene folgt als JOIN ueber ihre Fremdschluesselspalte. */
	@Override
	protected void combineJoin(QueryDefinition pDefinition, ColumnDescription pForeignKeyColumn, String pParentAlias, StringBuffer pFromClause,
			StringBuffer pWhereClause) {
		TableDescription lTable = pDefinition.getTableDescription();
		// The SQL alias may be an alternative one, but the join's target column always comes from
		// the table's own alias plus _ID.
		String lAlias = pDefinition.getAliasOrAlternativeAlias();
		// A null foreign key marks the root table, which opens the FROM clause. With parent alias
		// WOEI and key WOEI_WOGR_ID on a table with alias WOGR, the join clause ends in "ON
		// WOEI.WOEI_WOGR_ID = WOGR.WOGR_ID".
		if (pForeignKeyColumn == null) {
			pFromClause.append(" FROM ").append(lTable.getTableName()).append(" ").append(lAlias);
		} else {
			pFromClause.append(pDefinition.isInnerJoin() ? " INNER JOIN " : " LEFT OUTER JOIN ").append(lTable.getTableName()).append(" ").append(lAlias)
					.append(" ON ").append(pParentAlias).append(".").append(pForeignKeyColumn.getName()).append(" = ").append(lAlias).append(".")
					.append(lTable.getAlias()).append("_ID");
		}
	}

	/** Die zusaetzliche Tabelle, deren Spalte auf die ID der Tabelle verweist; ihre Bedingung kommt dazu. */
	@Override
	protected void combineExtraJoinedTable(QueryDefinition pDefinition, StringBuffer pFromClause, StringBuffer pWhereClause) {
		QueryDefinition lExtra = pDefinition.getExtraJoinedQuery();
		String lExtraAlias = lExtra.getAliasOrAlternativeAlias();
		pFromClause.append(" INNER JOIN ").append(lExtra.getTableDescription().getTableName()).append(" ").append(lExtraAlias).append(" ON ").append(lExtraAlias)
				.append(".").append(pDefinition.getExtraJoinColumnName()).append(" = ").append(pDefinition.getAliasOrAlternativeAlias()).append(".")
				.append(pDefinition.getTableDescription().getAlias()).append("_ID");
		// A null or blank condition adds nothing. Otherwise the condition opens the WHERE clause
		// if it is still empty, or else is joined to it with AND.
		if (lExtra.getWhereClause() != null && !lExtra.getWhereClause().isBlank()) {
			pWhereClause.append(pWhereClause.length() == 0 ? " WHERE " : " AND ").append(lExtra.getWhereClause());
		}
	}

	/** PostgreSQL verbindet jede Tabelle. */
	@Override
	protected boolean naechstenJoinVerknuepfen(QueryDefinition pJoinedDefinition) {
		// Returning true means no joined definition is skipped on this database.
		return true;
	}

	@Override
	protected String getSysdatetimeQueryString() {
		// The result column is named SYSDATETIME so the caller can read it by that name.
		return "SELECT LOCALTIMESTAMP AS " + SYSDATETIME;
	}

	/** Die Verweise des Bewohners auf Schluesseltabellen (Konfession, Staat, ...) werden ganz gelesen. */
	@Override
	protected void fillSchluesseltabellenWerte(Bewohner pBewohner) throws Exception {
		for (ColumnDescription lColumn : pBewohner.getMyTableDescription().getColumnsWithoutStandardColumns()) {
			Object lValue = pBewohner.getValue(lColumn.getName());
			// Only references with an id that are neither Person nor Mandant are replaced, each by
			// a full object loaded for the reference's own class.
			if (lValue instanceof BusinessObject && !(lValue instanceof Person) && !(lValue instanceof Mandant) && ((BusinessObject) lValue).getId() != null) {
				pBewohner.setValue(lColumn.getName(), getBusinessObject(((BusinessObject) lValue).getId(), lValue.getClass()));
			}
		}
	}

	@Override
	public boolean tableExists(String pTableName) throws Exception {
		// to_regclass gives NULL for an unknown name, so the check returns false instead of
		// failing. The name is lowercased to match how PostgreSQL folds unquoted identifiers.
		return existiert("SELECT to_regclass(?) IS NOT NULL AS VORHANDEN", pTableName.toLowerCase());
	}

	@Override
	public boolean columnExists(String pColumnName) throws Exception {
		// This matches the column name in any table of the current schema.
		return existiert("SELECT COUNT(*) > 0 AS VORHANDEN FROM information_schema.columns WHERE table_schema = current_schema() AND column_name = ?",
				pColumnName.toLowerCase());
	}

	private boolean existiert(String pQuery, String pName) throws Exception {
		DanResultSet lResult = danConnection.executeQuery(pQuery, List.of(pName));
		try {
			// The query always returns exactly one row, so a single next() is enough.
			lResult.next();
			return lResult.getBooleanNotNull("VORHANDEN").booleanValue();
		} catch (SQLException pEx) {
			// The SQLException is wrapped together with the query text, and the finally block
			// still closes the result.
			throw danConnection.buildDanSqlException(pEx, pQuery);
		} finally {
			lResult.close();
		}
	}
}
