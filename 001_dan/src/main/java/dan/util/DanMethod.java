package dan.util;

import dan.application.ApplicationSimpleController;
import dan.shared.DanProgram;
import dan.util.logging.DanLogger;

import java.awt.Window;
import java.util.ArrayList;

/**
 * Ein Aufruf an einem Controller, der in einer Phase seines Starts ausgefuehrt wird (STATUS_...): entweder die Methode
 * mit Namen, Parametertypen und Argumenten, oder was eine Unterklasse in invoke(Controller), run() bzw. exec(Controller)
 * mit den Start-Argumenten (iStartArguments) tut.
 */
public class DanMethod
{
  public static final int STATUS_INIT_PRE = 1;
  public static final int STATUS_INIT_POST = 2;
  public static final int STATUS_SHOW_PRE = 3;
  public static final int STATUS_SHOW_MID = 4;
  public static final int STATUS_SHOW_POST = 5;

  private final int iStatus;
  private final String iMethodName;
  private final Class<?>[] iParameterTypes;
  /** Die Argumente des Aufrufs */
  protected final Object[] iStartArguments;
  private Object iControllerAfterInit;

  /** Fuer run(): das erste Argument, nach dem Aufruf der Methode mit Namen deren Ergebnis */
  protected Object run_Retval;

  public DanMethod(int pStatus)
  {
    this(pStatus, null, null, new Object[0]);
  }

  public DanMethod(int pStatus, Object[] pArguments)
  {
    this(pStatus, null, null, pArguments);
  }

  public DanMethod(int pStatus, String pMethodName, Class<?>[] pParameterTypes, Object[] pArguments)
  {
    iStatus = pStatus;
    iMethodName = pMethodName;
    iParameterTypes = pParameterTypes;
    iStartArguments = pArguments;
    // With no arguments run_Retval starts as null. pArguments itself must not be null.
    run_Retval = pArguments.length > 0 ? pArguments[0] : null;
  }

  /**
   * Fuehrt die Aufrufe der Phase pStatus aus pMethods (null: keine) am Controller pMethodObject aus; scheitert
   * ein Aufruf, meldet ihn die Fehlerbehandlung des Programms und die uebrigen laufen weiter.
   */
  public static void invoke(Object pCaller, Window pOwner, int pStatus, Object pMethodObject, ArrayList<DanMethod> pMethods)
  {
    if (pMethods == null)
      return;
    // Only calls registered for this phase run, in list order.
    for (DanMethod lMethod : pMethods)
      if (lMethod.iStatus == pStatus)
      {
        DanLogger.getLogger().debug("Phase {} von {} ({}): {}", pStatus, pCaller.getClass().getSimpleName(),
            pOwner == null ? "ohne Fenster" : pOwner.getName(), lMethod.iMethodName == null ? lMethod.getClass().getName() : lMethod.iMethodName);
        try
        {
          lMethod.invoke(pMethodObject);
        }
        catch (Exception pEx)
        {
          // Each failure is reported on its own, and the loop goes on with the next call.
          DanProgram.getActivatedProgram().getExceptionHandler().findAndShowErrorMessage(pEx);
        }
      }
  }

  /** Der Aufruf am Controller pMethodObject (nach dessen Initialisierung: getControllerAfterInit) */
  public void invoke(Object pMethodObject) throws Exception
  {
    // Stored before run so that run, exec and getControllerAfterInit see this controller.
    iControllerAfterInit = pMethodObject;
    run();
  }

  /** Ruft die Methode mit Namen am Controller auf; ohne Namen exec(Controller), das eine Unterklasse ueberschreibt. */
  public void run() throws Exception
  {
    if (iMethodName == null)
    {
      // Without a method name the controller must be an ApplicationSimpleController, otherwise
      // this fails before exec.
      if (!(iControllerAfterInit instanceof ApplicationSimpleController))
        throw new IllegalStateException("DanMethod ohne Methodennamen an " + iControllerAfterInit + ": invoke oder run muss ueberschrieben sein.");
      exec((ApplicationSimpleController)iControllerAfterInit);
      return;
    }
    // getMethod finds only public methods with exactly these parameter types. The result replaces
    // run_Retval.
    run_Retval = iControllerAfterInit.getClass().getMethod(iMethodName, iParameterTypes).invoke(iControllerAfterInit, iStartArguments);
  }

  /** Was der Aufruf am gestarteten Controller tut (ohne Methodennamen); eine Unterklasse ueberschreibt es. */
  protected void exec(ApplicationSimpleController pController) throws Exception
  {
    // Reached only when a call without a method name overrides none of invoke, run or exec.
    throw new IllegalStateException("DanMethod ohne Methodennamen: invoke, run oder exec muss ueberschrieben sein.");
  }

  public Object getControllerAfterInit()
  {
    return iControllerAfterInit;
  }

  public Object getArgument(int pIndex)
  {
    // An index outside the arguments throws ArrayIndexOutOfBoundsException.
    return iStartArguments[pIndex];
  }
}
