/*
 * Installs four adapters into a DanProgram so that its exception, user and mandant, database and
 * currency handling run through the classic Application framework. The adapters keep no connection
 * of their own: getDanConnection looks up the Application's DanConnection on every call, so
 * results follow the current connection and become null when no Application instance exists. The
 * database adapter wraps the program's previous database handler and forwards everything to it
 * except connection lookup and delete validation.
 */
package dan.shared;

import dan.application.Application;
import dan.application.ApplicationFrame;
import dan.controlling.AbstractController;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.DanConnection;
import dan.database.DanConnectionInterface;
import dan.database.QueryDefinitionInterface;
import dan.database.WBFieldPersistence;
import dan.database.implementation.DatabaseFormatterInterface;
import dan.database.implementation.TransactionSammelHandlerInterface;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnInterface;
import dan.database.metaData.PreTransactionZustandCacheInterface;
import dan.database.metaData.TableInterface;
import dan.exceptionHandling.DanExceptionData;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.stammdaten.businessObjects.util.DanDataObject;
import dan.stammdaten.businessObjects.util.DanTulipanDataObject;
import dan.util.DanUtil;
import dan.util.WaehrungInterface;
import dan.util.VersionInterface;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Verbindet ein DanProgram mit dem klassischen Framework (Application, Controller, DanConnection): Fehler gehen an
 * ErrorHandling bzw. den aktiven Controller, Anwender und Mandant kommen aus der Verbindung der Anwendung, die
 * Pruefung auf abhaengige Daten vor dem Loeschen macht Validation.
 */
public class DanProgramHandlerOldFramework
{
  public void installOldStyleFramework(DanProgram pProgram)
  {
    pProgram.setExceptionHandler(new ExceptionHandler());
    pProgram.setDatabaseDataHandler(new DatabaseDataHandler());
    // The current handler is read before it is replaced, so it becomes the delegate; a second call
    // would wrap the first wrapper in turn.
    pProgram.setDatabaseHandler(new DatabaseHandler(pProgram.getDatabaseHandler()));
    pProgram.setWaehrungHandler(new WaehrungHandler());
  }

  /** Fuer Hilfsprogramme ohne Oberflaeche: DanProgram.Utility mit dem klassischen Framework, aktiviert */
  public void installUtilityProgram()
  {
    installOldStyleFramework(DanProgram.Utility);
    // The handlers are installed first, so they are already in place when activate runs.
    DanProgram.Utility.activate();
  }

  private static DanConnection getDanConnection()
  {
    // Null when no Application instance exists; the adapters below either pass this null on or
    // return null themselves.
    return Application.isInstance() ? Application.getInstance().getDanConnection() : null;
  }

  private static class ExceptionHandler implements DanProgramException
  {
    @Override
    public void printStacktrace(Throwable pThrowable)
    {
      ErrorHandling.printStackTraceOfException(pThrowable);
    }

    @Override
    public void printStacktrace(Throwable pThrowable, boolean pAlways)
    {
      // Maps to the three-argument ErrorHandling overload, with null as the third argument.
      ErrorHandling.printStackTraceOfException(pThrowable, pAlways, null);
    }

    @Override
    public void printStacktrace(Throwable pThrowable, String pExtraMessage)
    {
      ErrorHandling.printStackTraceOfException(pThrowable, pExtraMessage);
    }

    /** Abbrueche werden verworfen, Exceptions protokolliert; andere Throwables (Errors) beenden das Programm. */
    @Override
    public void handleThrowable(Throwable pThrowable)
    {
      // Abort exceptions, as recognized by DanUtil, are dropped before any logging.
      if (checkForAbortException(pThrowable))
        return;
      ErrorHandling.printStackTraceOfException(pThrowable);
      // An Error or any other non-Exception throwable is logged and then ends the program with
      // exit code -1 through the activated program's grave digger; DanProgramGraveDiggerDefault,
      // for example, calls System.exit.
      if (!(pThrowable instanceof Exception))
        DanProgram.getActivatedProgram().getGraveDigger().exitOnError(-1, pThrowable.getMessage());
    }

    /** Zeigt die Meldung ueber den aktiven Controller des Hauptfensters, ohne ihn allgemein. */
    @Override
    public void findAndShowErrorMessage(Exception pEx)
    {
      // The static AbstractController dialog on the active main frame is the fallback when there
      // is no Application, no frame, or a frame without a controller.
      ApplicationFrame lFrame = Application.isInstance() ? Application.getInstance().getApplicationFrame() : null;
      if (lFrame != null && lFrame.getController() != null)
        lFrame.getController().findAndShowErrorMessage(pEx);
      else
        AbstractController.showErrorMessage(pEx, Application.getActiveMainFrame());
    }

    @Override
    public boolean checkForAbortException(Throwable pThrowable)
    {
      return DanUtil.checkForAbortException(pThrowable);
    }

    @Override
    public DanExceptionData getDanExceptionData()
    {
      // The error info string is read once, here; the returned lambda gives back that same list on
      // every call.
      ArrayList<String> lDaten = new ArrayList<>();
      lDaten.add(ErrorHandling.getErrorInfoString());
      return () -> lDaten;
    }
  }

  /**
   * Both getters return null when no Application exists; otherwise they return the current user or
   * mandant of the connection.
   */
  private static class DatabaseDataHandler implements DanProgramDatabaseDataHandler
  {
    @Override
    public DanProgramDatabaseDataUser getCurrentUser()
    {
      DanConnection lDanConnection = getDanConnection();
      return lDanConnection == null ? null : lDanConnection.getCurrentUser();
    }

    @Override
    public DanProgramDatabaseDataMandant getCurrentMandant()
    {
      DanConnection lDanConnection = getDanConnection();
      return lDanConnection == null ? null : lDanConnection.getCurrentMandant();
    }
  }

  /** Die Hauswaehrung ist die des aktuellen Mandanten der Verbindung der Anwendung (null, wenn er keine hat) */
  private static class WaehrungHandler implements DanWaehrungHandler
  {
    @Override
    public WaehrungInterface getHauswaehrung()
    {
      DanConnection lDanConnection = getDanConnection();
      // Each link in the chain is checked, so a missing connection, mandant or currency gives null
      // instead of a NullPointerException.
      if (lDanConnection == null || lDanConnection.getCurrentMandant() == null || lDanConnection.getCurrentMandant().getHauswaehrung() == null)
        return null;
      try
      {
        // The mandant holds only a currency reference, so the full currency is loaded through the
        // connection by its id; checked failures are rethrown unchecked because the override
        // declares no exceptions.
        return lDanConnection.getWaehrung(lDanConnection.getCurrentMandant().getHauswaehrung().getId());
      }
      catch (Exception pEx)
      {
        throw new DanWrappedRunTimeException(pEx);
      }
    }
  }

  /** Verbindung und Loesch-Pruefung aus dem klassischen Framework, alles andere wie beim bisherigen Handler */
  private static class DatabaseHandler implements DanDatabaseHandler
  {
    /**
     * The program's previous handler; it must be non-null, since every delegated call dereferences
     * it.
     */
    private final DanDatabaseHandler iBisher;

    DatabaseHandler(DanDatabaseHandler pBisher)
    {
      iBisher = pBisher;
    }

    @Override
    public DanConnectionInterface getDatabaseConnection()
    {
      // Does not use iBisher: the connection always comes from the Application.
      return getDanConnection();
    }

    @Override
    public void checkForDependendData(DanTulipanDataObject pBusinessObject, DanConnectionInterface pDanConnection) throws Exception
    {
      // The casts require a DanConnection and a BusinessObject; any other type throws
      // ClassCastException before validation starts.
      DanConnection lDanConnection = (DanConnection)pDanConnection;
      BusinessObject lBusinessObject = (BusinessObject)pBusinessObject;
      Validation.validateBeforeDelete(lDanConnection, lBusinessObject.getMyTableDescription(), lBusinessObject, lDanConnection.getDatabaseFormatter());
    }

    @Override
    public DanDataObject createBOInstance(Class pBusinessObjectClass, DanConnectionInterface pDanConnection) throws Exception
    {
      return iBisher.createBOInstance(pBusinessObjectClass, pDanConnection);
    }

    @Override
    public DatabaseFormatterInterface getDatabaseFormatter(DanConnectionInterface pDanConnection)
    {
      return iBisher.getDatabaseFormatter(pDanConnection);
    }

    @Override
    public QueryDefinitionInterface createQueryDefinition(Class<? extends DanDataObject> pClass)
    {
      return iBisher.createQueryDefinition(pClass);
    }

    @Override
    public TableInterface buildTableDescription(Class<? extends DanTulipanDataObject> pClass)
    {
      return iBisher.buildTableDescription(pClass);
    }

    @Override
    public TableInterface buildDatabaseTableDescription(Class<? extends DanTulipanDataObject> pClass)
    {
      return iBisher.buildDatabaseTableDescription(pClass);
    }

    @Override
    public TableInterface executeTableBuilder(DanTableBuilder pDanTableBuilder) throws Exception
    {
      return iBisher.executeTableBuilder(pDanTableBuilder);
    }

    @Override
    public ColumnInterface createColumnDescription(TableInterface pTableDescription, boolean pLabelFromColumnName, String pKeyDisplayName,
        String pFieldName, boolean pCanBeNull, int pFieldWidth, Class<?> pDatabaseDataType, VersionInterface pEstablishedSince,
        String pDisplayString, int pNumberOfDecimals, WBFieldPersistence pFieldPersistance, boolean pIsOffsetColumn,
        Object pMinimumLimit, Object pMaximumLimit, String pArchivDisplayName)
    {
      // Passes all fifteen arguments through unchanged and in the same order.
      return iBisher.createColumnDescription(pTableDescription, pLabelFromColumnName, pKeyDisplayName, pFieldName, pCanBeNull, pFieldWidth,
          pDatabaseDataType, pEstablishedSince, pDisplayString, pNumberOfDecimals, pFieldPersistance, pIsOffsetColumn, pMinimumLimit,
          pMaximumLimit, pArchivDisplayName);
    }

    @Override
    public Comparable<?> getTulipanDataObject(Long pId)
    {
      return iBisher.getTulipanDataObject(pId);
    }

    @Override
    public TransactionParameter ggfValidateIfUpdateAllowed(HashMap<Class<?>, Class<?>> pGepruefteKlassen, DanTulipanDataObject pTulipanObject,
        TransactionParameter pTransPara, DanConnectionInterface pDanConnection) throws Exception
    {
      return iBisher.ggfValidateIfUpdateAllowed(pGepruefteKlassen, pTulipanObject, pTransPara, pDanConnection);
    }

    @Override
    public PreTransactionZustandCacheInterface createPreTransactionZustandCache()
    {
      return iBisher.createPreTransactionZustandCache();
    }

    @Override
    public TransactionSammelHandlerInterface createTransactionSammelHandler()
    {
      return iBisher.createTransactionSammelHandler();
    }
  }
}
