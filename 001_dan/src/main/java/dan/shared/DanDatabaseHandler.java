/*
 * Declares what a program's database layer must supply: its connection, business-object instances,
 * formatters, query definitions, table and column descriptions, and transaction helpers. Most
 * methods work on a class or table description passed in. The methods that can fail declare
 * Exception, which leaves handling to the caller.
 */
package dan.shared;

import dan.database.DanConnectionInterface;
import dan.database.QueryDefinitionInterface;
import dan.database.WBFieldPersistence;
import dan.database.implementation.DatabaseFormatterInterface;
import dan.database.implementation.TransactionSammelHandlerInterface;
import dan.database.metaData.ColumnInterface;
import dan.database.metaData.PreTransactionZustandCacheInterface;
import dan.database.metaData.TableInterface;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.stammdaten.businessObjects.util.DanDataObject;
import dan.stammdaten.businessObjects.util.DanTulipanDataObject;
import dan.util.VersionInterface;

import java.util.HashMap;

/** Die Datenbankanbindung eines Programms. */
public interface DanDatabaseHandler
{
  DanConnectionInterface getDatabaseConnection();

  /**
   * The class is a raw Class, so the compiler does not check that it yields a DanDataObject; a
   * failure surfaces only as the checked Exception.
   */
  DanDataObject createBOInstance(Class pBusinessObjectClass, DanConnectionInterface pDanConnection) throws Exception;

  DatabaseFormatterInterface getDatabaseFormatter(DanConnectionInterface pDanConnection);

  QueryDefinitionInterface createQueryDefinition(Class<? extends DanDataObject> pClass);

  TableInterface buildTableDescription(Class<? extends DanTulipanDataObject> pClass);

  TableInterface buildDatabaseTableDescription(Class<? extends DanTulipanDataObject> pClass);

  TableInterface executeTableBuilder(DanTableBuilder pDanTableBuilder) throws Exception;

  /**
   * Builds one column of pTableDescription from its name, width, type, decimals, display texts and
   * limits; the limits are plain Objects, so their type is not checked against pDatabaseDataType
   * at compile time.
   */
  ColumnInterface createColumnDescription(TableInterface pTableDescription, boolean pLabelFromColumnName, String pKeyDisplayName,
      String pFieldName, boolean pCanBeNull, int pFieldWidth, Class<?> pDatabaseDataType, VersionInterface pEstablishedSince,
      String pDisplayString, int pNumberOfDecimals, WBFieldPersistence pFieldPersistance, boolean pIsOffsetColumn,
      Object pMinimumLimit, Object pMaximumLimit, String pArchivDisplayName);

  Comparable<?> getTulipanDataObject(Long pId);

  TransactionParameter ggfValidateIfUpdateAllowed(HashMap<Class<?>, Class<?>> pGepruefteKlassen, DanTulipanDataObject pTulipanObject,
      TransactionParameter pTransPara, DanConnectionInterface pDanConnection) throws Exception;

  PreTransactionZustandCacheInterface createPreTransactionZustandCache();

  TransactionSammelHandlerInterface createTransactionSammelHandler();

  /**
   * Returns nothing, so dependent data can only be reported by throwing.
   */
  void checkForDependendData(DanTulipanDataObject pBusinessObject, DanConnectionInterface pDanConnection) throws Exception;
}
