/*
 * Builds SQL SELECT statements from trees of QueryDefinition objects, runs them on the current
 * DanConnection and turns each row into a BusinessObject. It also loads resident data and hands
 * out next numbers. The public query methods first set a where clause (often a mandant condition)
 * and order fields, then call queryAllgemein. That method asks combineQueryString to fill three
 * shared buffers (select list, from, where) for the root definition and, recursively, for every
 * joined definition. Subclasses supply the database-specific join syntax through the abstract
 * hooks. erzeugeBusinessObject then maps each row back, recursing into joined definitions for
 * foreign key columns.
 */
package dan.database.implementation;

import dan.application.Application;
import dan.controlling.basic.BasicBewohnerCache;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.DatenbankSystem;
import dan.database.QueryDefinition;
import dan.database.ReportQuery;
import dan.database.StammdatenQueryHandler;
import dan.database.TableNames;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanQueryException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.exceptionHandling.database.DanSQLException;
import dan.finanz.rechnungReport.RechnungQueryCache;
import dan.framework.DanNewFrameworkReference;
import dan.project.ambulant.DanAmbulant;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.Arzt;
import dan.stammdaten.businessObjects.Aufnahmegrund;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.Bett;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Dauersignal;
import dan.stammdaten.businessObjects.Eigentum;
import dan.stammdaten.businessObjects.Kassenbuch;
import dan.stammdaten.businessObjects.Konfession;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.Kostform;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Leihvorgang;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.LeistungsVerteilung;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.Staat;
import dan.stammdaten.businessObjects.Stornierbar;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Verleiher;
import dan.stammdaten.businessObjects.VerwahrgeldBeziehung;
import dan.stammdaten.businessObjects.Verwahrgeldkasse;
import dan.stammdaten.businessObjects.Wohnbereich;
import dan.stammdaten.businessObjects.Wohneinheit;
import dan.stammdaten.businessObjects.Wohngruppe;
import dan.stammdaten.businessObjects.ZuordnungKostformBewohnerKostform;
import dan.stammdaten.shared.AktuellComboBoxModel;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Personentyp;
import dan.util.Uhr;
import dan.util.UtilTypeHandler;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.logging.DanLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;

/**
 * Abstract: subclasses supply join syntax, extra-table joins, the join filter, the system time
 * query and lookup-value filling. The danConnection and format fields used throughout are
 * inherited, since they are not declared here.
 */
public abstract class StammdatenQuery extends StammdatenQueryVZ implements TableNames, ColumnNames, StammdatenQueryHandler, SQLKeyWords {

	private static final boolean DEBUG_TIME = false;
	/**
	 * Shared logger, used for printed query strings and for columns that lack a result set getter.
	 */
	protected static final Logger sLog = DanLogger.getLogger();
	
	/**
	 * Column label under which getSysdatetime reads the database time, so the query from
	 * getSysdatetimeQueryString must alias its value to this name.
	 */
	protected static final String SYSDATETIME = "SYSTEMZEIT";

	public StammdatenQuery(DanConnection danConnection) throws DanException {
		super(danConnection);
	}
	
	public BusinessObject getBusinessObject(Long id, Class businessObjectClass) throws Exception {
		// A null column array leaves the QueryDefinition with its default wanted columns.
		return getBusinessObject(id, businessObjectClass, (String[])null);
	}
	
	/**
	 * Loads one object by primary key. Verwahrgeldkasse, Wohnbereich, Wohngruppe and Wohneinheit
	 * go to their own loaders and ignore pWantedColumns. For other classes the filter is the table
	 * alias plus "_ID" compared to the formatted id, so alias BEBE gives "BEBE_ID = " followed by
	 * the id. Only the first row is returned, and an empty result throws.
	 */
	public BusinessObject getBusinessObject(Long id, Class businessObjectClass, String... pWantedColumns) throws Exception {
		
		if (businessObjectClass == Verwahrgeldkasse.class) {
			return Verwahrgeldkasse.getVerwahrgeldkasse(id);
		}
		if (businessObjectClass == Wohnbereich.class) {
			return Wohnbereich.getWohnbereichMitLeitungUndTagespflege(id);
		}
		if (businessObjectClass == Wohngruppe.class) {
			return Wohngruppe.getWohngruppe(id);
		}
		if (businessObjectClass == Wohneinheit.class) {
			return this.getWohneinheit(id);
		}
		
		TableDescription tableDescription = BusinessObject.getTableDescription(businessObjectClass);			
		String whereClause = tableDescription.getAlias() + "_ID" + " = " + format.formatLong(id);
	
		
		QueryDefinition definition = new QueryDefinition(businessObjectClass);
		
		// Null or empty varargs add nothing, so the definition keeps its default column set.
		if (! DanUtil.isEmpty(pWantedColumns)) {
			for (String lColumn : pWantedColumns) {
				definition.addWantedColumn(lColumn);
			}
		}
		
		definition.setWhereClause(whereClause);
		ArrayList liste = this.queryAllgemein(definition);
		// No row found. The exception carries an instance of the requested class holding the id,
		// so the caller can tell which object is missing.
		if (liste.isEmpty()) {
			BusinessObject lBO = null;
			try {
				// Needs a public constructor taking a single Long. If there is none, or it fails,
				// a plain BusinessObject with the id is used instead.
				Constructor lConstruct = businessObjectClass.getConstructor(new Class[] { Long.class });
				lBO = (BusinessObject)lConstruct.newInstance(new Object[] { id } );
			} catch (Exception e) {
				lBO = new BusinessObject(id);
			}
			
			throw new DanRowValidationException(2, lBO);
		}
		
		return (BusinessObject)liste.get(0);
	}
	
	
	public ArrayList queryBusinessObjects(Class businessObjectClass) throws Exception, DanException, DanSQLException, NoSuchMethodException, ClassNotFoundException {
		// No extra filter. Which rows come back still depends on the mandant handling in
		// queryBusinessObjects(QueryDefinition, String).
		return queryBusinessObjects(businessObjectClass, null);
	}
	
	/**
	 * Verleiher goes to its combo box query. For other classes the default where from ReportQuery
	 * may be null, which queryBusinessObjects treats as no extra filter.
	 */
	public ArrayList queryBusinessObjectsConcernType(Class businessObjectClass) throws Exception {
		if (businessObjectClass == Verleiher.class) {
			return queryVerleiherFuerComboBox();
		}
		String whereClause = ReportQuery.getDefaultWhere(businessObjectClass, format);
		return queryBusinessObjects(businessObjectClass, whereClause);
	}
	
	
	/**
	 * Verwahrgeldkasse and Wohneinheit have their own loaders, and for them pWhere is not applied.
	 */
	private ArrayList queryBusinessObjects(Class businessObjectClass, String pWhere) throws Exception, DanException, DanSQLException, NoSuchMethodException, ClassNotFoundException {
		if (businessObjectClass == Verwahrgeldkasse.class) {
			return Verwahrgeldkasse.queryVerwahrgeldkassen(danConnection,AktuellComboBoxModel.ALLE);
		} 
		if (businessObjectClass == Wohneinheit.class) {
			return this.queryWohneinheiten(danConnection);
		}
		QueryDefinition query = new QueryDefinition(businessObjectClass);
		return queryBusinessObjects(query, pWhere);
	}
	
	
	public ArrayList queryBusinessObjectsForUebernahme(Class businessObjectClass) throws Exception {
		// The mandant condition is built before the special cases. Of those special cases only
		// Kassenbuch uses it.
		String whereClause = format.formatWhereCurrentMandant(businessObjectClass, danConnection);
		
		if (businessObjectClass == Mitarbeiter.class) {
			return Mitarbeiter.queryAlleMitarbeiterEinfach();
		}
		if (businessObjectClass == Kassenbuch.class) {
			// Die sortierung stimmt dann nicht
			return queryKassenbuecher(whereClause, "");
		}
		if (businessObjectClass == Leistung.class) {
			// With the ambulant program or app server active, the list comes from the bridge
			// instead of the database.
			if (DanAmbulant.isProgramOrAppServerActive()) {
				// Bei Ambulant ueber die Bridge laden
				return DanNewFrameworkReference.getInstance().getAmAbrBridge().queryLeistungenAndSortForUebernahme();
			}
			return Leistung.queryLeistungenKomplett(danConnection); 
		}
		if (businessObjectClass == LeistungsVerteilung.class) {
			return LeistungsVerteilung.queryLeistungsVerteilungenKomplett();
		}
		if (businessObjectClass == Dauersignal.class) {
			return BusinessObjectUtil.queryAll(Dauersignal.class);
		}
		// The class-specific default filter is ANDed to the mandant condition only when it is not
		// null.
		String zusatzWhere = ReportQuery.getDefaultWhere(businessObjectClass, format);
		if(zusatzWhere != null) {
			whereClause = whereClause + " AND " + zusatzWhere;
		}
		return queryBusinessObjects(businessObjectClass, whereClause);
	
	}

	/**
	 * Sets the where clause according to the table. A table without a mandant column gets pWhere
	 * unchanged and has needsAWhereClause switched off, so combineQueryString accepts a null
	 * where. A mandant table flagged isForTulipanZZ2Touch always gets the mandant condition, with
	 * pWhere ANDed when non-empty. Any other mandant table keeps the definition's existing where,
	 * and pWhere is not applied. The order fields set here also drive the in-memory sort in
	 * queryAllgemein.
	 */
	protected ArrayList queryBusinessObjects(QueryDefinition query, String pWhere) throws Exception {
		TableDescription tableDescription = query.getTableDescription();
		
		if (! tableDescription.isHatMandantenspalte()) {
			query.setNeedsAWhereClause(false);
			query.setWhereClause(pWhere);
		} else if (tableDescription.isForTulipanZZ2Touch()){
			// Grundsaetzlich immer die Mandantenbedingung
			String whereClause = format.formatWhereCurrentMandantWithAlias(query.getCorrespondingClass(), danConnection);
			
			// Where Clause oder null
			if((pWhere == null) || (pWhere.equals(""))) {
				// Nur Mandantenbedingung
			} else {
				// With pWhere "X = 1" the clause becomes the mandant condition followed by " AND X
				// = 1".
				whereClause += " AND " + pWhere;
			}
			query.setWhereClause(whereClause);
		}
		ArrayList uniqueKeys = tableDescription.getUniqueKeys();
		// Only the first unique key is used. Its columns become order fields in key order.
		if ((uniqueKeys != null) && (uniqueKeys.size() > 0)) {
			UniqueKeyDescription uk = (UniqueKeyDescription)uniqueKeys.get(0);
			ArrayList columnNames = uk.getColumnNames();
			for (int i = 0; i < columnNames.size(); i++) {
				String columnName = (String)columnNames.get(i);
				query.addOrderByField(columnName);
			}
		} else if (tableDescription.isForTulipanZZ2Touch()){
			// Ohne UK nach ID sortieren
			query.addOrderByField(tableDescription.getAlias() + "_ID");
		}
		return queryAllgemein(query);
	}
	
	public ArrayList queryAllgemein(QueryDefinition definition) throws Exception {
		return queryAllgemein(definition, false);
	}
	
	/**
	 * Runs the composed statement with the definition's bound where values and reads rows up to
	 * the definition's maximum. All rows share one tabellenPuffer hashtable. When order fields
	 * exist, the list is sorted again in Java with BusinessObjectFieldsComparator. SQLExceptions
	 * are rebuilt with the query text, and any other exception is wrapped in a DanException whose
	 * message ends with the query. The result set is closed in every case once executeQuery has
	 * returned.
	 */
	public ArrayList queryAllgemein(QueryDefinition definition, boolean printQueryString) throws Exception {
		long lTimer = 0;

		long lTimerCon = 0;
		long lTimerObj = 0;
		
		ArrayList rows = new ArrayList();
		String queryString;
		DanResultSet danResultSet = null;
		
		// Debug-Hashtabelle
		Hashtable tabellenPuffer = new Hashtable();

		queryString = this.getQueryString(definition);
		// The query text is logged only when both the developer check and printQueryString are
		// true.
		if (Application.isDeveloper(true, "MBR")
				&& printQueryString) {
			sLog.info(queryString);
		}
		danResultSet = danConnection.executeQuery(queryString.toString(), definition.getAlleWhereWerte());
		try {
			try {

				int maxRows = definition.getMaxRowReading();
				// next() is evaluated before the limit check, so with a maximum of 1 the loop maps
				// exactly one row and stops after the second next().
				for (int lauf = 0; danResultSet.next() && (lauf < maxRows); lauf++) {
					rows.add(erzeugeBusinessObject(danResultSet, definition, tabellenPuffer, null));
				}
				if (definition.getOrderByFields() != null) {
					BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
					lComparator.addColumns(definition.getOrderByFields());
					Collections.sort(rows, lComparator);
				}
				return rows;
			} catch (SQLException ex) {
				throw this.danConnection.buildDanSqlException(ex, queryString);
			}  catch (Exception ex) {
				throw new DanException(ex, ex.getMessage() + "\n" + queryString);
			}
			
		} finally {
			danResultSet.close();
		}
	}
	
	/**
	 * The root call passes no foreign key column and no parent alias, which marks it as the start
	 * of the recursion. The order clause is appended last, after all joined parts.
	 */
	private String getQueryString(QueryDefinition pDefinition) throws Exception {
		StringBuffer selectList = new StringBuffer();
		StringBuffer fromClause = new StringBuffer();
		StringBuffer whereClause = new StringBuffer("");
		this.combineQueryString(pDefinition, null, null, selectList, fromClause, whereClause);
		
		return selectList.toString() + fromClause.toString() + whereClause.toString() + pDefinition.getOrderByClause();
	}
	
	/**
	 * Recursive composer shared by the row and count queries. It appends this definition's columns
	 * to selectList, lets combineJoin add its table to fromClause, appends its own where clause,
	 * and then recurses into joined definitions. Each call appends to the same three buffers. An
	 * empty selectList means this is the root call.
	 */
	private void combineQueryString
		(QueryDefinition definition, 
		ColumnDescription foreignKeyColumn, 
		String pParentAlias,
		StringBuffer selectList, 
		StringBuffer fromClause, 
		StringBuffer whereClause) throws Exception {
		
		TableDescription tableDescription = definition.getTableDescription();
		ArrayList columnDescriptions = definition.getWantedColumns();
		String prefix = tableDescription.getAlias();
		String alias = tableDescription.getAlias();
		String altAlias = "";
		ArrayList<QueryDefinition> joinedQueries = definition.getJoinedQueries();
		// The ambiguous-alias check runs only under the developer check. It looks at one level of
		// joins at a time, once per recursive call.
		if (Application.isDeveloper(true, "SWR")) {
			checkAmbigousTable(definition);
		}
		// With an alternative alias set, both the qualifying alias and the alias prefix used for
		// column labels switch to it, which lets the same table be joined twice.
		if (definition.getAlternativeAlias() != null) {
			alias = definition.getAlternativeAlias();
			altAlias = definition.getAlternativeAlias();
		}
		if (selectList.length() == 0) {
			selectList.append(" SELECT ");
			// A root table flagged isForTulipanZZ2Touch with no where clause throws, unless
			// needsAWhereClause was switched off, as queryBusinessObjects does for tables without
			// a mandant column.
			if ((definition.getWhereClause() == null) && (definition.isNeedsAWhereClause()) && 
					(tableDescription.isForTulipanZZ2Touch())) {
				throw new DanQueryException(2, definition.getTableDescription().getTableName());
			}
		} else {
			selectList.append(" ,");
		}
		
		// These three columns go first for flagged tables. erzeugeBusinessObject reads them with
		// the matching prefix.
		if (tableDescription.isForTulipanZZ2Touch()) {
			selectList.append(format.getWithAlias(alias, altAlias, prefix + "_ID"));
			selectList.append(" ," + format.getWithAlias(alias, altAlias, prefix + "_LAST_USER"));
			selectList.append(" ," + format.getWithAlias(alias, altAlias, prefix + "_TIMESTAMP"));
		}
		// Person classes without a fixed type select PERS_PTYP_ID here so erzeugePerson can choose
		// the concrete subclass. It is then dropped from the wanted columns so it is not selected
		// twice.
		if (Personentyp.isPersonOhnePersonentyp(tableDescription.getCorrespondingClass())) {
			TableDescription persTable = BusinessObject.getTableDescription(Person.class);
			selectList.append(" ," + format.getWithAlias(alias, altAlias, persTable.getColumn("PERS_PTYP_ID")));
			// Die PTYP-Spalte ist bereits ausgewaehlt, daher aus den gewuenschten Spalten entfernen
			ColumnDescription lHelp = persTable.getColumn("PERS_PTYP_ID");
			if(columnDescriptions.contains(lHelp)) {
				columnDescriptions.remove(lHelp);
			}
		}
		// Each join's foreign key column must be in the select list. Otherwise
		// erzeugeBusinessObject would never reach the column that triggers the nested object.
		if (joinedQueries != null) {
			for (QueryDefinition def: joinedQueries) {
				ColumnDescription fkColumn = def.getForeignKeyColumn();
				if (! columnDescriptions.contains(fkColumn)) {
					columnDescriptions.add(fkColumn);
				} 
			}
		}
		int usedColumns = 0;
		ArrayList standardColumns = tableDescription.getStandardColumns();
		for (int i = 0;i < columnDescriptions.size(); i++) {
			ColumnDescription column = (ColumnDescription)columnDescriptions.get(i);
			// Columns not valid for the connected database version, and standard columns already
			// handled above, are dropped from the definition's wanted columns. The index is
			// stepped back so the element that moves into slot i is not skipped.
			if (column.istGueltig(danConnection.getDatabaseVersion()) && ! standardColumns.contains(column)) {
				// A comma goes before every column except the first of a non-flagged table,
				// because flagged tables already have the ID, user and timestamp columns in front.
				if ((usedColumns > 0)  || (tableDescription.isForTulipanZZ2Touch())) {
					selectList.append(" ,");
				}
				selectList.append(format.getWithAlias(alias, altAlias, column));
				usedColumns++;
			} else {
				definition.getWantedColumns().remove(i);
				i--;
			}
		}

		combineJoin(definition,foreignKeyColumn,pParentAlias,fromClause,whereClause);
		
		String actualWhereClause = definition.getWhereClause();
		// The first non-empty clause in the recursion opens with WHERE. Later ones, including
		// those of joined definitions, are ANDed.
		if ((actualWhereClause != null) && (! actualWhereClause.equals(""))) {
			if (whereClause.length() == 0) {
				whereClause.append(" WHERE ");
			} else {
				whereClause.append(" AND ");
			}
			whereClause.append(actualWhereClause);
		}
		if (joinedQueries != null) {
			for (QueryDefinition joinedDefinition: joinedQueries) {
				ColumnDescription fkColumn = joinedDefinition.getForeignKeyColumn();
				// The subclass decides per join whether it is followed. The child receives this
				// definition's alias, or its alternative alias, as parent alias.
				if (naechstenJoinVerknuepfen(joinedDefinition)) {
					combineQueryString(joinedDefinition, fkColumn, definition.getAliasOrAlternativeAlias(), selectList, fromClause, whereClause);
				}
			}
		}
		
		if (definition.getExtraJoinedQuery() != null) {
			combineExtraJoinedTable(definition,fromClause,whereClause);
		}
	}

	/**
	 * Appends the definition's extra joined table to the from and where buffers. It is called
	 * after all regular joins.
	 */
	protected abstract void combineExtraJoinedTable(QueryDefinition definition,
													StringBuffer fromClause, 
													StringBuffer whereClause);

	/**
	 * Appends this definition's table and its join condition, built from foreignKeyColumn and
	 * pParentAlias, in the database's join syntax. Both are null for the root table.
	 */
	protected abstract void combineJoin(QueryDefinition definition,
			ColumnDescription foreignKeyColumn,
			String pParentAlias, 
			StringBuffer fromClause, 
			StringBuffer whereClause);

	/**
	 * Returns whether a joined definition is composed into the statement.
	 */
	protected abstract boolean naechstenJoinVerknuepfen(QueryDefinition joinedDefinition);
	
	/**
	 * Reuses combineQueryString only for its from and where parts and discards the select list, so
	 * the joins and filters match queryAllgemein exactly. No order clause is added. Returns the
	 * ANZAHL value, or null if the statement yields no row.
	 */
	public Long queryAllgemeinCount(QueryDefinition definition, boolean printQueryString) throws Exception {
		long lTimerCon = 0;
		String queryString;
		DanResultSet danResultSet = null;
		
		StringBuffer selectList = new StringBuffer();
		StringBuffer fromClause = new StringBuffer();
		StringBuffer whereClause = new StringBuffer("");
		this.combineQueryString(definition, null, null, selectList, fromClause, whereClause);
		
		
		queryString =  " SELECT  COUNT(*) AS ANZAHL " + fromClause.toString() + whereClause.toString();
		
		if (printQueryString) {
			sLog.info(queryString);
		}
		danResultSet = danConnection.executeQuery(queryString.toString(), definition.getAlleWhereWerte());
		try {

			if (danResultSet.next()) {
				return danResultSet.getLongNotNull("ANZAHL");
			}
			return null;
		} finally {
			danResultSet.close();
		}
	}
	
	
	/**
	 * Maps the current row to one object. Person classes without a fixed type are created by
	 * erzeugePerson. Other classes are instantiated for this connection, and for flagged tables
	 * ID, LAST_USER and TIMESTAMP are read under the names altAlias plus table prefix plus suffix.
	 * Each wanted column is read by its reflective result set getter, called with the column and
	 * altAlias. A non-null business-object value whose name matches a join's foreign key column is
	 * replaced by a full object built from the joined columns of the same row. SQLExceptions go
	 * through throwDanSQLException.
	 */
	protected BusinessObject erzeugeBusinessObject(DanResultSet danResultSet, QueryDefinition definition, 
													Hashtable tabellenPuffer, Long businessObjectId) throws Exception {
		BusinessObject readBO = null;
		try {
			TableDescription tableDescription = definition.getTableDescription();
			ArrayList columnDescriptions = definition.getWantedColumns();
			Class businessObjectClass = definition.getCorrespondingClass();
			String prefix = tableDescription.getAlias();
			String altAlias = "";
			ArrayList<QueryDefinition> joinedQueries = definition.getJoinedQueries();
			if (definition.getAlternativeAlias() != null) {
				altAlias = definition.getAlternativeAlias();
			}
			if (Personentyp.isPersonOhnePersonentyp(businessObjectClass)) {
				readBO = erzeugePerson(danResultSet, altAlias);
			} else {
				readBO = (BusinessObject)BusinessObjectUtil.createBOInstance(businessObjectClass, this.danConnection);
				
				if (tableDescription.isForTulipanZZ2Touch()) {
					readBO.setId(danResultSet.getLongNotNull(altAlias + prefix + "_ID"));
					readBO.setLastUser(danResultSet.getStringNotNull(altAlias + prefix + "_LAST_USER"));
					readBO.setTimestamp(danResultSet.getDatetimeNotNull(altAlias + prefix + "_TIMESTAMP"));
				} 
			}
			
			for (int k = 0; k < columnDescriptions.size(); k++) {
				ColumnDescription column = (ColumnDescription)columnDescriptions.get(k);
				Object[] arguments = {column, altAlias};
				Method getter =  column.getResultSetGetter();
				
				if (getter == null) {
					sLog.error("Error: " + column.getTableDescription().getTableName() + " - " + column.getName() + " has no get function defined");
				}
				// The getter receives altAlias, so columns of a table joined under an alternative
				// alias are read under that prefix.
				Object value = getter.invoke(danResultSet, arguments);
				if ((column.isDatentypBusinessObject()) && (value != null) && joinedQueries != null) {
					for (QueryDefinition joinedDefinition: joinedQueries) {
						ColumnDescription fkColumn = joinedDefinition.getForeignKeyColumn();
						if (fkColumn.getName() == column.getName()) {
							// Recursion rebuilds the referenced object from the columns that
							// combineQueryString selected for this join.
							value = erzeugeBusinessObject(danResultSet, joinedDefinition, tabellenPuffer, ((BusinessObject)value).getId());
						}
					}
				}
				
				readBO.setValue(column.getName(), value);
			}
		} catch (SQLException ex) {
			danConnection.throwDanSQLException(ex);
		}
		
		return readBO;
	}
	
	/**
	 * The column names are always prefixed with PERS, whatever the prefix of the calling
	 * definition, because these persons are stored in the Person table. The type read from
	 * PERS_PTYP_ID creates the concrete Person subclass. A missing type throws instead of guessing
	 * a class. Only ID, user, timestamp and type are set here. The wanted columns are filled by
	 * the caller.
	 */
	private Person erzeugePerson(DanResultSet danResultSet, String altAlias) throws Exception {
		TableDescription persTable = BusinessObject.getTableDescription(Person.class);
		Person person = null;
		// Erste, Basis Informationen ...
		Long id = danResultSet.getLongNotNull(altAlias + "PERS_ID");
		String lastUser = danResultSet.getStringNotNull(altAlias + "PERS_LAST_USER");
		DanDate timestamp = danResultSet.getDatetimeNotNull(altAlias + "PERS_TIMESTAMP");
		
		Personentyp personentyp = (Personentyp)danResultSet.getUtilLongTyp(persTable.getColumn("PERS_PTYP_ID"), altAlias);
		if (personentyp == null) {
			throw new DanException("Der Personentyp wurde nicht ausgelesen.");
		}
		person = personentyp.createNewPerson();
		person.setPersonentyp(personentyp);
		person.setId(id);
		person.setLastUser(lastUser);
		person.setTimestamp(timestamp);
		return person;
	}
	
	/*
	 * Alle Personen, die als Antragsteller in Frage kommen
	 */
	public ArrayList queryAntragsteller(Long bewohnerId) throws Exception {
		// Collects the resident's relatives and caretakers from their link tables, then adds the
		// resident, taken from the resident cache. Duplicates are removed by equality, which
		// covers a person who is both relative and caretaker, and the list is sorted by Nachname
		// and then Vorname.
		String bewohnerIdString = format.formatLong(bewohnerId);
		
		// Angehörige
		ArrayList<Person> lList = this.queryPersonen("PERS_ID IN (" +
				"  SELECT CLAN_ANGEHOER_ID FROM CLIENT_ANGEHOERIGE" +
				" WHERE CLAN_PERSCLIENT_ID = " +  bewohnerIdString + ") " , null);
		// Betreuer
		lList.addAll(this.queryPersonen("PERS_ID IN (" +
				"  SELECT CLBT_BETREUER_ID FROM CLIENT_BETREUER" +
				" WHERE CLBT_PERSCLIENT_ID = " +  bewohnerIdString + ") " , null));
		// Bewohner sich selbst
		lList.add(BasicBewohnerCache.getInstance().getBewohner(new Bewohner(bewohnerId)));
		
		// Mehrere Personen können beides sein(Angehoeriger UND Betreuer)
		return lList.stream()
				.distinct()
				.sorted(
						DanUtil.comparingString(Person::getNachname, true)
						.thenComparing(DanUtil.comparingString(Person::getVorname, true))
				).collect(Collectors.toCollection(ArrayList::new));
	}
	
	/**
	 * Order of use: fillBewohnerPersoenlicheDaten reads the current Aufnahmehistorie set here, so
	 * this method has to run first for that part to have any effect. The Wohneinheit is loaded
	 * only when no ambulant licence is valid.
	 */
	public void fillBewohnerMainDaten(Bewohner bewohner) throws Exception {
		bewohner.setSozialamtBeziehung(getAktuelleSozialamtBeziehungOhneBearbeiter(bewohner.getId()));
		if (! DanAmbulant.isAnyLicenceAmbulantValid()) {
			bewohner.setWohneinheit(getAktuelleWohneinheit(bewohner));
		}
		bewohner.setAktuellePflegestufenhistorie(Pflegestufenhistorie.getAktuellePflegestufenhistorieKomplett(bewohner.getId(), null, this.danConnection));
		bewohner.setAktuelleAufnahmehistorie(Aufnahmehistorie.getAktuelleAufnahmehistorieMitPflegeart(bewohner.getId(), false, this.danConnection));
	}
	
	public void fillBewohnerVerwahrgelderfassungDaten(Bewohner bewohner) throws Exception{
		// The Verwahrgeldkasse inside the relation is replaced by a full object loaded by its id.
		// With no relation the resident is left unchanged.
		VerwahrgeldBeziehung lVerwahrgeldBeziehung =(VerwahrgeldBeziehung)VerwahrgeldBeziehung.getVerwahrgeldBeziehung(bewohner);
		if(lVerwahrgeldBeziehung != null) {
			if(lVerwahrgeldBeziehung.getVerwahrgeldkasse() != null && lVerwahrgeldBeziehung.getVerwahrgeldkasse().getId() != null) {
				lVerwahrgeldBeziehung.setVerwahrgeldkasse((Verwahrgeldkasse)Verwahrgeldkasse.getVerwahrgeldkasse(lVerwahrgeldBeziehung.getVerwahrgeldkasse().getId())); 
			}
			bewohner.setVerwahrgeldBeziehung(lVerwahrgeldBeziehung);
		}
	}
	
	/**
	 * Joins Bettenbelegung, Bett, Wohneinheit, Wohngruppe and Wohnbereich in one statement. It
	 * keeps bed assignments of this resident that are not cancelled and that cover today. A null
	 * BELEGT_BIS is replaced by today's date, so an open-ended assignment from yesterday matches.
	 * Returns the Wohneinheit of the first row, or null.
	 */
	public Wohneinheit getAktuelleWohneinheit(Bewohner bewohner) throws Exception {
		QueryDefinition lBettenBelegung = new QueryDefinition(Bettenbelegung.class);
		QueryDefinition lBett = new QueryDefinition(Bett.class);
		QueryDefinition lWohneinheit = new QueryDefinition(Wohneinheit.class);
		QueryDefinition lWohngruppe = new QueryDefinition(Wohngruppe.class);
		QueryDefinition lWohnbereich = new QueryDefinition(Wohnbereich.class);
		
		lBettenBelegung.addJoinQuery("BEBE_BETT_ID",lBett);
		lBett.addJoinQuery("BETT_WOEI_ID",lWohneinheit);
		lWohneinheit.addJoinQuery("WOEI_WOGR_ID", lWohngruppe);
		lWohngruppe.addJoinQuery("WOGR_WOBE_ID", lWohnbereich);
		
		String bebeAlias = lBettenBelegung.getTableDescription().getAlias();
		String systemdatum = format.formatDate(Uhr.getTime()); 
		String whereClause = bebeAlias + "." + "BEBE_PERSCLIENT_ID" + " = " + format.formatLong(bewohner.getId())
			+ " AND "
			+ bebeAlias + "." + "BEBE_STORNIERT_KZ" + " = " + this.getSQL_FALSE()
			+ " AND "
			+systemdatum + " BETWEEN " + "BEBE_BELEGT_VON" + " AND " + (format.ersatzwertFallsNull("BEBE_BELEGT_BIS", systemdatum) );
		
		lBettenBelegung.setWhereClause(whereClause);
		ArrayList lList = lBettenBelegung.executeQuery();
		if (lList != null && lList.size() > 0) {
			return ((Bettenbelegung)lList.get(0)).getBett().getWohneinheit();
		}
		return null;
	}
	
	/**
	 * Same filter as getAktuelleWohneinheit, applied to many residents and fetching only the name
	 * and number columns. Rows are restricted to the given ids on BEBE_PERSCLIENT_ID.
	 */
	public HashMap getAktuelleWohneinheitFuerBewohnerListe(ArrayList pBewohnerIds) throws Exception {
		QueryDefinition lBettenBelegung = new QueryDefinition(Bettenbelegung.class);
		QueryDefinition lBett = new QueryDefinition(Bett.class);
		QueryDefinition lWohneinheit = new QueryDefinition(Wohneinheit.class);
		QueryDefinition lWohngruppe = new QueryDefinition(Wohngruppe.class);
		QueryDefinition lWohnbereich = new QueryDefinition(Wohnbereich.class);
		
		lBettenBelegung.addWantedColumn("BEBE_PERSCLIENT_ID");
		lBett.addWantedColumn("BETT_BEZEICHNUNG");
		lWohneinheit.addWantedColumn("WOEI_BEZEICHNUNG");
		lWohneinheit.addWantedColumn("WOEI_NUMMER");
		lWohngruppe.addWantedColumn("WOGR_BEZEICHNUNG");
		lWohnbereich.addWantedColumn("WOBE_BEZEICHNUNG");
		
		lBettenBelegung.addJoinQuery("BEBE_BETT_ID",lBett);
		lBett.addJoinQuery("BETT_WOEI_ID",lWohneinheit);
		lWohneinheit.addJoinQuery("WOEI_WOGR_ID", lWohngruppe);
		lWohngruppe.addJoinQuery("WOGR_WOBE_ID", lWohnbereich);
		
		String bebeAlias = lBettenBelegung.getTableDescription().getAlias();
		String systemdatum = format.formatDate(Uhr.getTime()); 
		String whereClause = 
			bebeAlias + "." + "BEBE_STORNIERT_KZ" + " = " + this.getSQL_FALSE()
			+ " AND "
			+systemdatum + " BETWEEN " + "BEBE_BELEGT_VON" + " AND " + (format.ersatzwertFallsNull("BEBE_BELEGT_BIS", systemdatum) );
		
		lBettenBelegung.setWhereClause(whereClause);
		ArrayList lList = lBettenBelegung.executeQuery("BEBE_PERSCLIENT_ID", pBewohnerIds);
		long lLastId = 0;
		long lActualId = 0;
		HashMap lAktuelleWohneinheiten = new HashMap();
		for(int i = 0;i < lList.size(); i++) {
			Bettenbelegung lBettenbelegung = (Bettenbelegung)lList.get(i);
			lActualId = ((Bewohner)lBettenbelegung.getValue("BEBE_PERSCLIENT_ID")).getId();
			// An entry is put only when the resident id differs from the previous row's. If rows
			// of one resident are not adjacent, a later row replaces the earlier entry.
			if (lLastId != lActualId) {
				lAktuelleWohneinheiten.put(new Long(lActualId), lBettenbelegung.getBett().getWohneinheit());
				lLastId = lActualId;
			}
		}
		return lAktuelleWohneinheiten;
	}
	
	public Wohneinheit getZukuenftigeWohneinheit(Bewohner bewohner) throws Exception {
		// Returns null when the resident has no future bed assignment.
		Bettenbelegung lBettenbelegung = Bettenbelegung.getZukuenftigeBettenbelegung(bewohner);
		return lBettenbelegung == null ? null : lBettenbelegung.getBett().getWohneinheit();
	}
	
	public void fillBewohnerPersoenlicheDaten(Bewohner bewohner) throws Exception {
		fillBewohnerPersoenlicheDaten(bewohner, null);
	}
	
	/**
	 * Fills the lookup values first and then completes the current Aufnahmehistorie, if any. When
	 * Antragsteller or Herkunft is the resident, a reference-free clone of the resident is used
	 * instead of a database read. Otherwise the cache is used when given, else the person is
	 * loaded by id. The Aufnahmegrund is reloaded in full by its id.
	 */
	public void fillBewohnerPersoenlicheDaten(Bewohner bewohner, RechnungQueryCache pCache) throws Exception {
		fillSchluesseltabellenWerte(bewohner);
	
		
		Aufnahmehistorie historie = bewohner.getAktuelleAufnahmehistorie();
		if (historie != null) {
			// Antragssteller
			NatuerlichePerson antragsteller = historie.getAntragsteller();
			if (antragsteller != null && antragsteller.getId() != null) {
				if(antragsteller.getId().equals(bewohner.getId())) {
					historie.setAntragsteller((NatuerlichePerson)bewohner.cloneWithoutReferences());
				} else {
					if(pCache != null) {
						historie.setAntragsteller((NatuerlichePerson)pCache.getEmpfaenger(antragsteller));
					} else {
						historie.setAntragsteller(this.getNatuerlichePerson(antragsteller.getId()));
					}
				}		
			}
			// Aufnahmegrund
			Aufnahmegrund aufnahmegrund = historie.getAufnahmegrund();
			if (aufnahmegrund != null && aufnahmegrund.getId() != null) {
				historie.setAufnahmegrund((Aufnahmegrund)getBusinessObject(aufnahmegrund.getId(), Aufnahmegrund.class));
			}
			// Herkunft
			Person herkunft = historie.getHerkunft();
			if (herkunft != null && herkunft.getId() != null) {
				if(herkunft.getId().equals(bewohner.getId())) {
					historie.setHerkunft((Person)bewohner.cloneWithoutReferences());
				} else {
					if(pCache != null) {
						historie.setHerkunft(pCache.getEmpfaenger(herkunft));
					} else {
						historie.setHerkunft(this.getPerson(herkunft.getId()));
					}
				}
			}
		}
	}
	

	
	/**
	 * Subclass hook that loads the lookup-table values of the resident.
	 */
	protected abstract void fillSchluesseltabellenWerte(Bewohner bewohner) throws Exception;
	
	
	public NatuerlichePerson getNatuerlichePerson(Long id) throws Exception {
		// An empty second argument is passed to queryPersonen. The exception carries a Bewohner
		// with the id even when the person is not a resident.
		ArrayList liste = this.queryPersonen("PERS_ID" + " = " + format.formatLong(id), "");
		
		if (liste.isEmpty())  {
			throw new DanRowValidationException(2, new Bewohner(id));
		}
		return (NatuerlichePerson)liste.get(0);
	}
	
	
	public Person getPerson(Long id) throws Exception {
		ArrayList liste = this.queryPersonen("PERS_ID" + " = " + format.formatLong(id), "");
		if (liste.isEmpty())  {
			throw new DanRowValidationException(2, new Bewohner(id));
		}
		return (Person)liste.get(0);
	}

	public Long getNextKonfessionenZippZappId() throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(Konfession.class);
		return getNextZippZappId(tableDescription);
	}
	

	public Long getNextLeistungenZippZappId() throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(Leistung.class);
		return getNextZippZappId(tableDescription);
	}
	
	public Long getNextStaatenZippZappId() throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(Staat.class);
		return getNextZippZappId(tableDescription);
	}
	
	public Long getNextKostformenZippZappId() throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(Kostform.class);
		return getNextZippZappId(tableDescription);
	}
	
	// Heisst aber trotzdem Kostformen
	public Long getNextKostformenZippZappId(Long bewohnerId) throws Exception {
		// Numbering is counted per resident, over the assignments whose ZKCK_PERSCLIENT_ID
		// matches.
		TableDescription tableDescription = BusinessObject.getTableDescription(ZuordnungKostformBewohnerKostform.class);
		return getNextZippZappId(tableDescription, "ZKCK_PERSCLIENT_ID" + " = " + format.formatLong(bewohnerId), new Long(500000));
	}
	
	public Long getNextWohngruppeZippZappId() throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(Wohngruppe.class);
		return getNextZippZappId(tableDescription);
	}
	
	public Long getNextAngehoerigenBeziehungZippZappId(Long bewohnerId) throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(AngehoerigenBeziehung.class);
		return getNextZippZappId(tableDescription, "CLAN_PERSCLIENT_ID" + " = " + format.formatLong(bewohnerId), new Long(500000));
	}
	
	public Long getNextAngehoerigenBeziehungZippZappId() throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(AngehoerigenBeziehung.class);
		return getNextZippZappId(tableDescription);
	}
	
	public Long getNextArztZippZappId() throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(Arzt.class);
		// Limited to persons of type Arzt, so doctors are numbered separately from other person
		// types in the same table.
		return getNextZippZappId(tableDescription, "PERS_PTYP_ID" + " = " + format.formatLong(Person.PTYP_ARZT), new Long(500000));
	}
	
	public Long getNextBetreuerBeziehungZippZappId(Long bewohnerId) throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(BetreuerBeziehung.class);
		return getNextZippZappId(tableDescription, "CLBT_PERSCLIENT_ID" + " = " + format.formatLong(bewohnerId), new Long(500000));
	}
	
	
	public Long getNextBetreuerBeziehungZippZappId() throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(BetreuerBeziehung.class);
		return getNextZippZappId(tableDescription);
	}
	
	
	public Long getNextBewohnerZippZappId() throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(Bewohner.class);
		// Counts only rows of resident type whose PERS_BEWOHNER_KZ is true. This call and
		// getNextKostentraegerBewohnerZippZappId are the only ones in this code that pass the
		// 5000000000 limit, which selects the resident-specific branch of the gap search.
		return getNextZippZappId(tableDescription, 
				"PERS_PTYP_ID" + " = " +  format.formatLong(Person.PTYP_BEWOHNER) + " AND " +
				"PERS_BEWOHNER_KZ" + " = " + format.formatBoolean(Boolean.TRUE), 
				new Long(5000000000L));
	}
	
	public Long getNextEigentumZippZappId(Long bewohnerId) throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(Eigentum.class);
		return getNextZippZappId(tableDescription, "CLEI_PERSCLIENT_ID"  + " = " + format.formatLong(bewohnerId), new Long(500000));
	}
	
	public Long getNextLeihvorgangZippZappId(Long bewohnerId) throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(Leihvorgang.class);
		return getNextZippZappId(tableDescription, "CLLE_PERSCLIENT_ID"  + " = " + format.formatLong(bewohnerId), new Long(500000));
	}
	
	public Long getNextKrankenPflegekasseZippZappId() throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(KrankenPflegeKasse.class);
		return getNextZippZappId(tableDescription, "PERS_PTYP_ID" + " = " + format.formatLong(Person.PTYP_KRANKEN_PFLEGE_KASSE), new Long(500000));
	}
	
	public Long getNextKostentraegerBewohnerZippZappId() throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(Person.class);
		tableDescription.getColumn("PERS_PTYP_ID");
		// Personentypen, die sich einen gemeinsamen ZIPP_ZAPP_ID-Bereich teilen
		String lExtraWhere = "PERS_PTYP_ID" + 
		" IN (" + 
			this.format.formatLong(Person.PTYP_BEZUGSPERSON)  + "," + 
			this.format.formatLong(Person.PTYP_KRANKEN_PFLEGE_KASSE) + "," +
			this.format.formatLong(Person.PTYP_SOZIALAMT) + "," +
			this.format.formatLong(Person.PTYP_BEWOHNER) + "," +
			this.format.formatLong(Person.PTYP_RENTENSTELLE) +")";
		return getNextZippZappId(tableDescription, lExtraWhere, new Long(5000000000L));
	}
	
	public Long getNextSozialamtZippZappId() throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(Sozialamt.class);
		return getNextZippZappId(tableDescription, "PERS_PTYP_ID" + " = " + format.formatLong(Person.PTYP_SOZIALAMT ), new Long(500000));
	}
	
	public Long getNextSonstigeZippZappId() throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(Kostentraeger.class);
		return getNextZippZappId(tableDescription);
	}
	
	public Long getNextLeistungsZippZappID() throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(Leistung.class);
		return getNextZippZappId(tableDescription);
		
	}

	private Long getNextZippZappId(TableDescription tableDescription) throws Exception {
		// " 1 = 1 " keeps the fixed " AND " in the composed statement valid when there is no extra
		// filter.
		return getNextZippZappId(tableDescription, " 1 = 1 ", new Long(500000));
	}

	/**
	 * Returns the next number for the table's alias plus _ZIPPZAPP_ID column, counted within the
	 * current mandant and the extra filter. The first statement returns max plus one, so 1, 2 and
	 * 7 give 8. A search for a free gap runs only when that value is non-null, customizing 4424 is
	 * active and the value has reached pMaxZzValue.
	 */
	private Long getNextZippZappId(TableDescription tableDescription, String zusatzWhereClause, Long pMaxZzValue) throws Exception {
		
		DanResultSet danResultSet = null;
		Long zippZappId = null;
		String queryString;
		String tableAlias = tableDescription.getAlias();
		String tableName = tableDescription.getTableName();
		String idString = tableAlias + "_ZIPPZAPP_ID";
		queryString = " SELECT max(" +  idString + ") +1 " +
		" AS " + idString +
		" FROM " + tableName +
		" WHERE " + tableAlias + "_MAND_ID  = " + format.formatLong(danConnection.getCurrentMandant().getId()) +
		" AND " + zusatzWhereClause;
		
		danResultSet = danConnection.executeQuery(queryString);
		try {
			danResultSet.next();
			zippZappId = danResultSet.getLongNull(idString);
		} catch (SQLException ex) {
			throw this.danConnection.buildDanSqlException(ex, queryString);
		} finally {
			danResultSet.close();
		}
		if ((zippZappId != null) && SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive() && (zippZappId >= pMaxZzValue)) {
			// Maximum erreicht: nach einer freien Luecke unterhalb des Maximums suchen
			zippZappId = null;
			
			// START_SUCHE_ZIPP_12
			String lParameterString = "START_SUCHE_ZIPP_" + tableDescription.getDisplayName();
			// The search starts at the value stored under START_SUCHE_ZIPP_ plus the table's
			// display name for this mandant, or at 0 when no parameter exists.
			SystemParameter lParam = SystemParameter.getParameterForCurrentMand(lParameterString);
			Long lStartSuche = new Long(0);
			if (lParam != null) {
				lStartSuche = Long.valueOf(lParam.getWert());
			}
			String lStartSucheString = this.format.formatLong(lStartSuche);
			String lMaxZzValueString = this.format.formatLong(pMaxZzValue);
			
			String lStringWhere = " WHERE " + tableAlias + "_MAND_ID  = " + format.formatLong(danConnection.getCurrentMandant().getId()) +
				" AND " +
				idString + " IS NOT NULL ";

			
			queryString = " SELECT " + idString + "+1" +
			" AS " + "newPlusOne" +
			" FROM " + tableName +
			lStringWhere +
			" AND " + zusatzWhereClause +
			" AND " + 
			idString + " >= " + lStartSucheString  +  
			" AND " + 
			idString + " < " + lMaxZzValueString;
			
			// Each row is a used value in [start, limit) whose successor is unused in the same
			// mandant and filter. Ascending order puts the lowest gap first, so values 10, 11, 12
			// and 15 with start 10 yield 13.
			queryString +=	" AND ( " + idString + "+1 NOT IN (" +
					"  SELECT " + 
					idString + 
					" FROM " + 
					tableName + 
					lStringWhere +
					" AND " + zusatzWhereClause +
					")) " + 
					" ORDER BY " + idString;
			
			
			danResultSet = danConnection.executeQuery(queryString);
			try {
				Long lMaxBewohnerZippZappId = this.danConnection.getCurrentMandant().getMaxBewohnerZippZappId();
				if(danResultSet.next()) {
					Long lTest = danResultSet.getLongNull("newPlusOne");
					// The branches compare pMaxZzValue with the literals 500000 and 5000000000
					// only. For the resident limit a gap is accepted only above the mandant's
					// largest resident number, when that is set.
					if(pMaxZzValue.longValue() == 500000) {
						// Hier nehmen wir gleich die erste freie
						zippZappId = lTest;
					} else {
						// Hier muessen wir erst das max Bewohner Zippzapp ueberschreiten
						if(lMaxBewohnerZippZappId == null || lTest > lMaxBewohnerZippZappId) {
							zippZappId = lTest;
						}
					}
				}
				// If no acceptable gap was found under the resident limit, the number follows the
				// mandant's largest resident number, for example 120 gives 121.
				if(pMaxZzValue.longValue() == 5000000000L) {
					// Bewohner
					if(zippZappId == null && lMaxBewohnerZippZappId != null) {
						// zippZappId receives the max value plus one.
						zippZappId = lMaxBewohnerZippZappId + 1;
					}
				}
			} catch (SQLException ex) {
				throw this.danConnection.buildDanSqlException(ex, queryString);
			} finally {
				danResultSet.close();
			}
			
			// No value found or a value strictly above the limit aborts. A value equal to
			// pMaxZzValue is let through.
			if(zippZappId == null || zippZappId > pMaxZzValue) {
				throw new DanException("Es sind alle ZIPP_ZAPP_IDs der Tabelle " + tableDescription.getDisplayName() + " vergeben. Bitte kontaktieren Sie den DAN Support!");
			}
			if(zippZappId != null) {
				// The chosen number is stored as the new search start, creating the parameter if
				// needed, so the next search begins at the last number issued. A failed save is
				// rethrown as an unchecked exception.
				try {
					ArrayList<BusinessObject> lSaving = new ArrayList<BusinessObject>();
					if (lParam == null) {
						lParam = new SystemParameter();
					}
					lParam.setCurrentMandant();
					lParam.setBezeichnung(lParameterString);
					lParam.setWert(zippZappId);
					lSaving.add(lParam);
					TransactionHandler.save(lSaving);
				} catch(Exception lEx) {
					throw new DanWrappedRunTimeException(lEx);
				}
			}
		}
		// A null result from the max query becomes 1.
		if(zippZappId != null) {
			return zippZappId;
		} else {
			return new Long(1);
		}
	}
	
	/**
	 * Returns the largest account number of the given person type in the current mandant plus
	 * pSchritt, so 1200 with a step of 10 gives 1210. The table must have a PERS_PTYP_ID column.
	 * With no matching row the maximum is null and null is returned, without the fallback to 1
	 * used for the numbers above.
	 */
	public Long getNextFibuKontoNr(Class businessObjectClass, String fibuKontoNrColumnName, Long pPersonTyp, int pSchritt) throws Exception {
		TableDescription tableDescription = BusinessObject.getTableDescription(businessObjectClass);
		DanResultSet danResultSet = null;
		Long fibuKontoNr = null;
		String queryString;
		String tableAlias = tableDescription.getAlias();
		String tableName = tableDescription.getTableName();
		queryString = " SELECT max(" +  fibuKontoNrColumnName + ") +" + pSchritt +
		" AS " + fibuKontoNrColumnName +
		" FROM " + tableName +
		" WHERE " + tableAlias + "_MAND_ID  = " + format.formatLong(danConnection.getCurrentMandant().getId()) +
		" AND " + "PERS_PTYP_ID" + " = " + format.formatLong(pPersonTyp);
		
		
		
		danResultSet = danConnection.executeQuery(queryString);
		try {
			danResultSet.next();
			fibuKontoNr = danResultSet.getLongNull(fibuKontoNrColumnName);
		} catch (SQLException ex) {
			throw this.danConnection.buildDanSqlException(ex, queryString);
		} finally {
			danResultSet.close();
		}
		return fibuKontoNr;
	}
	
	public boolean userExistsAsPerson(String pHandzeichen) throws Exception {
		// Formatting uses the Mitarbeiter column description of PERS_HANDZEICHEN, so the value is
		// rendered as that column's type requires.
		return Validation.rowExists(danConnection, "PERSONEN", 
				"PERS_HANDZEICHEN" + " = " +  this.format.formatString(pHandzeichen, BusinessObject.getTableDescription(Mitarbeiter.class).getColumn("PERS_HANDZEICHEN")));
	}
	
	public DanDate getDatabaseTime() throws Exception {
		// The subclass supplies a dialect-specific statement. Its single row must carry the time
		// under the SYSTEMZEIT label.
		return this.getSysdatetime(this.getSysdatetimeQueryString());
	}
	
	protected abstract String getSysdatetimeQueryString();

	private DanDate getSysdatetime(String queryString) throws Exception {
		DanResultSet danResultSet = null;
		DanDate sysdate = null;
		
		danResultSet = danConnection.executeQuery(queryString);
		try {
			if (danResultSet.next()) {
				sysdate = danResultSet.getDatetimeNotNull(StammdatenQuery.SYSDATETIME);
			} else {
				// A statement returning no row raises a query exception instead of returning null.
				throw new DanQueryException(1, queryString);
			}
		} catch (SQLException ex) {
			throw this.danConnection.buildDanSqlException(ex, queryString);
		} finally {
			danResultSet.close();
		}
		return sysdate;
	}
	
	/**
	 * Checks one level of joins. It throws when a join targets the main table under the main
	 * query's alias, or when two joins target the same table under the same alias. Two joins to
	 * PERSONEN both aliased PERS fail until one of them gets an alternative alias.
	 */
	private void checkAmbigousTable(QueryDefinition pMainQuery) throws Exception {
		ArrayList<QueryDefinition> joinedQueries = pMainQuery.getJoinedQueries();
		if (joinedQueries == null || joinedQueries.isEmpty()) {
			return;
		}
		String mainTableName = pMainQuery.getTableDescription().getTableName();
		for (QueryDefinition joinQuery1: joinedQueries) {
			ColumnDescription fkColumn1 = joinQuery1.getForeignKeyColumn();
			String tableName1 = joinQuery1.getTableDescription().getTableName();
			if (tableName1.equals(mainTableName)) {
				if (joinQuery1.getAliasOrAlternativeAlias().equals(pMainQuery.getAliasOrAlternativeAlias())) {
					throw new DanException(
							"In der QueryDefintion zu " + tableName1 + " über " + fkColumn1 + " muss ein alternativer Alias gesetzt werden.");
				}
			}
			for (QueryDefinition joinQuery2: joinedQueries) {
				String tableName2 = joinQuery2.getTableDescription().getTableName();
				if ((joinQuery1 != joinQuery2) && tableName1.equals(tableName2)) {
					if (joinQuery1.getAliasOrAlternativeAlias().equals(joinQuery2.getAliasOrAlternativeAlias())) {
						throw new DanException(
								"In der QueryDefintion zu " + tableName1 + " über " + fkColumn1 + " muss ein alternativer Alias gesetzt werden.");
					}
				}
			}
		}
	}
	
	/**
	 * Returns up to pMaxRows ids, highest first, so ids 5, 9 and 12 with a limit of 2 give [12,
	 * 9]. pWhere is placed after a fixed WHERE, so it must be a non-empty condition, and it may
	 * use the table alias because the table is aliased in FROM.
	 */
	public ArrayList<Long> queryIDs(String pWhere, TableDescription pDesc, int pMaxRows) throws Exception {
		String alias = pDesc.getAlias();
		String idColumn = alias + "_ID";
		String queryString =  " SELECT " + alias + "." + idColumn + " AS " + idColumn + 
		" FROM " + pDesc.getTableName() + " " + alias +
		" WHERE " + pWhere + 
		" ORDER BY " + alias + "." + idColumn  + " DESC ";
		DanResultSet danResultSet = danConnection.executeQuery(queryString);
		ArrayList<Long> liste = new ArrayList<Long>();
		try {
			for (int lauf = 0; danResultSet.next() && (lauf < pMaxRows); lauf++) {
				liste.add(danResultSet.getLongNotNull(idColumn));
			}
		} catch (SQLException ex) {
			throw this.danConnection.buildDanSqlException(ex, queryString);
		} finally {
			danResultSet.close();
		}
		return liste;
	}
	
 	public final void setConnection(DanConnection danConnection) {
		// The application-server connection mode check runs before the connection is replaced.
		// Subclasses cannot override this order because the method is final.
		ApplicationServerDBConnectionMode.getInstance().check();
		this.danConnection = danConnection;
	}
	
	public DatenbankSystem getDatabaseSystem() {
		// Without a connection, the unknown system from the type handler is returned instead of
		// dereferencing null.
		if (danConnection == null) {
			return UtilTypeHandler.getInstance().getDatenbank().getSystem().getUNBEKANNT();
		} else {
			return danConnection.getDatabaseSystem();
		}
	}
	
	
	/**
	 * Returns the newest timestamp among rows of pClass for the resident, or null. It uses the
	 * application's connection, not this object's. If the class has no PERSCLIENT_ID column,
	 * pZusatzWhere is required, otherwise a RuntimeException is thrown. Stornierbar classes also
	 * exclude cancelled rows. Parts are joined with AND only when both sides are non-empty.
	 * Descending timestamp order with a one-row limit makes the single row read the latest change.
	 */
	public DanDate getLetzteAenderung(Bewohner pBewohner, Class<? extends BusinessObject> pClass, String pZusatzWhere) throws Exception {
		
		DanConnection lDanConnection = Application.getDanConnectionWhenInstance();
		
	
		QueryDefinition lQueryDef = new QueryDefinition(pClass);
		String lAlias = lQueryDef.getTableDescription().getAlias();
		if(lQueryDef.getTableDescription().getColumn(lAlias + "_PERSCLIENT_ID") == null 
				&& DanUtil.isEmpty(pZusatzWhere)) {
			throw new RuntimeException("Keine Bewohnerspalte und kein Zusatzwhere vorhanden!");
		}
		lQueryDef.addWantedColumn(lAlias + "_TIMESTAMP");
		
		DatabaseFormatter lFormater = lDanConnection.getDatabaseFormatter();
		
		String lWhere = "";
		if(lQueryDef.getTableDescription().getColumn(lAlias + "_PERSCLIENT_ID") != null) {
			lWhere += lFormater.formatWhereLong(lAlias + "_PERSCLIENT_ID", pBewohner);
		}
		
		if(DanUtil.isInstanceOf(pClass, Stornierbar.class)) {
			if(!DanUtil.isEmpty(lWhere)) {
				lWhere += " AND ";
			}
			lWhere += lFormater.formatWhereBoolean(lAlias + "_STORNIERT_KZ", Boolean.FALSE);
		}
		
		if(!DanUtil.isEmpty(pZusatzWhere)) {
			if(!DanUtil.isEmpty(lWhere)) {
				lWhere += " AND ";
			}
			lWhere +=  pZusatzWhere;
		}
		lQueryDef.setWhereClause(lWhere);
		lQueryDef.setOrderByClause(" ORDER BY " + lAlias + "_TIMESTAMP" + " DESC ");
		lQueryDef.setMaxRowReading(1);
		ArrayList<BusinessObject> lListe = lQueryDef.executeQuery(lDanConnection);
		
		if(!lListe.isEmpty()) {
			return lListe.get(0).getTimestamp();
		}
		return null;
	}
	
}
