/*
 * Runs a subclass's construct on its own thread, keeps the result for get, and then schedules
 * finished on the Swing event dispatch thread (EDT). While it runs, each worker is held in a
 * shared static list, unless setAddToSwingWorkerList(false) was called. The static allow and check
 * methods consult this list to spot calls made on the EDT while background work is active. The
 * constructor only builds the thread, so start must be called to run it. A ThreadVar holds that
 * thread until construct ends, and clearing it is what lets get return.
 */
package dan.util.thread;

import dan.application.Application;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.gui.progressbar.DanProgressSwingWorker;
import dan.shared.DanProgram;
import dan.util.logging.DanLogger;

import java.awt.EventQueue;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

/**
 * SwingWorker synchronisiert GUI-Threads (EDT) und Hintergrund-Threads.
 */

public abstract class DanSwingWorker {
  /**
   * When true, check logs the running workers at error level even outside test mode.
   */
  private static final boolean DEBUG = false;

  /**
   * Liste aller laufenden DanSwingWorker
   */
  private static final Vector<DanSwingWorker> sSwingWorkerList = new Vector<>();
  private static final Logger sLog = DanLogger.getLogger();

  /**
   * Set in the outermost finally of the worker's run, so it becomes true even when construct is
   * skipped or throws.
   */
  private final AtomicBoolean iFinished = new AtomicBoolean(false);
  /**
   * These two flags are only stored and returned here; nothing in this class reads them to stop
   * construct.
   */
  private final AtomicBoolean iCanBeCancelled = new AtomicBoolean(false);
  private final AtomicBoolean iCancelled = new AtomicBoolean(false);
  /**
   * When false, the worker is neither added to nor removed from the shared list, and it runs even
   * during an unconditional logout; it is read on the worker thread, so set it before start.
   */
  private final AtomicBoolean iAddToSwingWorkerList = new AtomicBoolean(true);
  /**
   * Default of 30, which this class only stores and returns.
   */
  private final AtomicInteger iSwingWorkerWaitPeriod = new AtomicInteger(30);
  private final AtomicReference<Object> iReturnObject = new AtomicReference<>();
  /**
   * Set once in the constructor; the thread inside it is cleared when construct ends or interrupt
   * is called.
   */
  private final AtomicReference<ThreadVar> threadVar = new AtomicReference<>();

  private final String iProgressRunnerClassName;

  public Object getReturnObject() {
    return iReturnObject.get();
  }

  private void setReturnObject(Object pObject) {
    iReturnObject.set(pObject);
  }

  /**
   * Compute the value to be returned by the <code>get</code> method.
   */

  public abstract Object construct();

  /**
   * Called on the event dispatching thread after the construct method has
   * returned.
   */
  public void finished() {
  }

  public boolean canBeCancelled() {
    return iCanBeCancelled.get();
  }

  public void setCanBeCancelled(boolean pCanBeCancelled) {
    iCanBeCancelled.set(pCanBeCancelled);
  }

  public void setCancelled(boolean pCancelled) {
    iCancelled.set(pCancelled);
  }

  public boolean getIsCancelled() {
    return iCancelled.get();
  }

  /**
   * @return Liste aller laufender Threads
   */
  public static Vector getSwingWorkerList() {
    synchronized (sSwingWorkerList) {
      return sSwingWorkerList;
    }
  }

  /**
   * Vorab-test, ob ein bestimmter Vorgang gestartet werden darf.
   *
   * @param pText Vorgang-Name
   * @return false, wenn DanSwingWorker laufen und der Aufruf im EDT erfolgt, sonst true
   */
  public static boolean allow(String pText) {
    boolean lIsOnlyEDT;
    // Only the emptiness test is taken under the list lock; pText does not affect the result.
    synchronized (sSwingWorkerList) {
      lIsOnlyEDT = sSwingWorkerList.isEmpty();
    }

    if (!lIsOnlyEDT && EventQueue.isDispatchThread()) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * True when at least one worker is registered and the caller is on the EDT; check uses this as
   * its first filter.
   */
  public static boolean isPotentialProblemCase() {
    return !sSwingWorkerList.isEmpty() && EventQueue.isDispatchThread();
  }

  /**
   * Meldet einen Aufruf im EDT, während DanSwingWorker laufen,
   * sofern keiner der unbedenklichen Fälle vorliegt.
   *
   * @param pText Vorgang-Name
   */
  public static void check(String pText) {
    // The whole check runs under the list lock, so the size and index lookups below see the same
    // list contents.
    synchronized (sSwingWorkerList) {
      if (isPotentialProblemCase()) {
        // 1.) wenn es nur ein Thread gibt damit er aber nicht ins Problem
        // kommt wird bei unbedenklichen Threads abgebrochen

        if (sSwingWorkerList.size() == 1) {
          // With exactly one registered worker, a fixed set of workers is treated as harmless and
          // ends the check silently; they are matched by simple class name, by a substring of the
          // full class name, or by progress runner class name.
          if (sSwingWorkerList.get(0).getClass().getSimpleName().equals("StartTLogout")) {
            return;
          }

          if (sSwingWorkerList.get(0).getClass().getSimpleName().equals("LoginWorker")) {
            return;
          }
          if (sSwingWorkerList.get(0).getClass().getName().indexOf(
              "dan.util.vitabook.VitabookBestellungMedikamenteGuiHandling")
              != -1) {
            return;
          }
          if (sSwingWorkerList.get(0).getClass().getName().indexOf(
                  "dan.gui.searchpopup.DanSwingSearchPopupHandler")
              != -1) {
            return;
          }

          // Berichte sollen im Regelfall nicht abgebrochen werden

          if ("dan.project.mandanten_auswertung.formstate.belegungscontrolling.auswertung.WBBelegungscontrollingReport"
              .equals(sSwingWorkerList.get(0).getProgressRunnerClassName())) {
            return;
          }

          if ("dan.project.amabr.mandanten_auswertung.formstate.dashboard.WBDashboardReport"
              .equals(sSwingWorkerList.get(0).getProgressRunnerClassName())) {
            return;
          }

          if ("dan.project.amabr.mandanten_auswertung.formstate.dashboard.WBUmsatzvorschauReport"
              .equals(sSwingWorkerList.get(0).getProgressRunnerClassName())) {
            return;
          }
        } else {
          //nur zwei Threads einer davon der Rechnungslauf offen soll bleiben
          if (sSwingWorkerList.size() == 2
              && "dan.finanz.abrechnung.ShowAbrechnungStartenThread".equals(sSwingWorkerList.get(0).getProgressRunnerClassName())
              && "dan.finanz.abrechnung.StartAbrechnungThread".equals(sSwingWorkerList.get(1).getProgressRunnerClassName())) {
            return;
          }
        }

        // This exemption holds for any list size and looks only at the first registered worker.
        if (sSwingWorkerList.size() > 0
            && "dan.zippzapp.telematik.PinStatusPanel".equals(sSwingWorkerList.get(0).getProgressRunnerClassName())) {
          return;
        }

        // 2.) Aufruf aus finished() eines DanSwingWorker ist unbedenklich
        Exception lException = new Exception(
            "Fehler: \"" + pText + "\" anruf, DanSwingWorkthread activ und diese anruf in EventQueu");
        StackTraceElement[] lTraceList = lException.getStackTrace();

        if (lTraceList != null) {
          // Starting at index 1 lets each frame be compared with the one above it; a run frame
          // from this file directly below a frame named finished means the call came through
          // doFinished, and such calls are exempt.
          for (int i = 1; i < lTraceList.length; i++) {
            if (lTraceList[i].getFileName() != null
                && lTraceList[i].getFileName().equalsIgnoreCase("DanSwingWorker.java")
                && lTraceList[i].getMethodName() != null
                && lTraceList[i].getMethodName().equalsIgnoreCase("run")
                && lTraceList[i - 1].getMethodName() != null
                && lTraceList[i - 1].getMethodName().equalsIgnoreCase("finished")) {
              return;
            }

          }

        }

        // laufende Threads protokollieren

        String lSubClassName;
        // Otherwise every registered worker is listed, using a progress worker's own subclass name
        // where one exists.
        for (int i = 0; i < sSwingWorkerList.size(); i++) {
          if (sSwingWorkerList.get(i) == null) {
            lSubClassName = "null";
          } else if (sSwingWorkerList.get(i) instanceof DanProgressSwingWorker) {
            lSubClassName = ((DanProgressSwingWorker) sSwingWorkerList.get(i)).getSubClassName();
          } else {
            lSubClassName = sSwingWorkerList.get(i).getClass().getName();
          }

          if ((DanProgram.isTestBetrieb()) || (DEBUG)) {
            sLog.error("Thread " + (i + 1) + ": " + lSubClassName);
          } else {
            sLog.debug("Thread " + (i + 1) + ": " + lSubClassName);
          }
        }
        // The captured stack goes to standard error, not through the logger.
        lException.printStackTrace();
      }
    }
  }


  private ThreadVar getThreadVar() {
    return threadVar.get();
  }

  public void interrupt() {
    // Interrupts the thread if it is still set and then clears it, so a later get returns the
    // current result at once, which is null if construct has not stored one yet.
    Thread t = getThreadVar().get();
    if (t != null) {
      t.interrupt();
    }
    getThreadVar().clear();
  }

  public Object get() {
    // The worker clears the ThreadVar before its thread ends, so after join returns the next pass
    // finds null and returns the stored result. If the waiting thread is interrupted, it restores
    // its interrupt flag and returns null.
    while (true) {
      Thread t = getThreadVar().get();
      if (t == null) {
        return getReturnObject();
      }
      try {
        t.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return null;
      }
    }
  }


  public DanSwingWorker() {
    this(null, null);
  }

  public DanSwingWorker(String pThreadName) {
    this(pThreadName, null);
  }


  /**
   * A null pThreadName leaves the thread with the default name; nothing runs until start.
   */
  public DanSwingWorker(String pThreadName, String pProgressRunnerClassName) {
    this.iProgressRunnerClassName = pProgressRunnerClassName;

    final Runnable doFinished = new Runnable() {
      @Override
      public void run() {
        finished();
      }
    };

    Runnable doConstruct = new Runnable() {
      @Override
      public void run() {
        try {
          // construct runs only when no unconditional logout is in progress or the worker is kept
          // off the shared list; otherwise the thread just sets iFinished, without construct or
          // finished.
          if (!Application.getUnconditionalLogout() || !iAddToSwingWorkerList.get()) {
            try {
              if (iAddToSwingWorkerList.get()) {
                // Registration happens on the worker thread, so a worker shows up in the list only
                // after start, and the finally below removes it whatever the outcome.
                synchronized (sSwingWorkerList) {
                  sSwingWorkerList.add(DanSwingWorker.this);
                }
              }
              try {
                // A RuntimeException from construct is logged and rethrown, which skips the
                // invokeLater below, so finished is not scheduled. Other Throwables go to
                // Application, and finished still runs. The finally clears the ThreadVar in every
                // case, which releases get.
                setReturnObject(construct());
              } catch (RuntimeException e) {
                ErrorHandling.printStackTraceOfException(e);
                throw e;
              } catch (Throwable pThrowable) {
                Application.handleThrowableErrors(pThrowable);
              } finally {
                getThreadVar().clear();
              }

              // finished runs later on the EDT and may run after this worker has been removed from
              // the list and marked finished.
              SwingUtilities.invokeLater(doFinished);
            } catch (RuntimeException e) {
              ErrorHandling.printStackTraceOfException(e);
              throw e;
            } catch (Throwable pThrowable) {
              Application.handleThrowableErrors(pThrowable);
            } finally {
              if (iAddToSwingWorkerList.get()) {
                synchronized (sSwingWorkerList) {
                  sSwingWorkerList.remove(DanSwingWorker.this);
                }
              }
            }
          }
        } catch (RuntimeException e) {
          ErrorHandling.printStackTraceOfException(e);
          throw e;
        } catch (Throwable pThrowable) {
          Application.handleThrowableErrors(pThrowable);
        } finally {
          iFinished.set(true);
        }
      }
    };

    Thread t;
    if (pThreadName != null) {
      t = new Thread(doConstruct, pThreadName);
    } else {
      t = new Thread(doConstruct);
    }
    // This is the only thread the worker ever runs; once its ThreadVar is cleared by construct
    // ending or by interrupt, start finds null and does nothing.
    threadVar.set(new ThreadVar(t));
  }

  public String getProgressRunnerClassName() {
    return iProgressRunnerClassName;
  }

  public boolean isFinished() {
    return iFinished.get();
  }

  /**
   * Reads the field directly, so it returns false once the ThreadVar has been cleared.
   */
  public boolean isAlive() {
    ThreadVar lThreadVar = getThreadVar();
    if (lThreadVar != null && lThreadVar.thread != null) {
      return lThreadVar.thread.isAlive();
    } else {
      return false;
    }
  }

  /**
   * Waits at most pMillis for the thread, and returns at once if the ThreadVar has been cleared.
   */
  public void join(long pMillis) throws InterruptedException {
    ThreadVar lThreadVar = getThreadVar();
    if (lThreadVar != null && lThreadVar.thread != null) {
      lThreadVar.thread.join(pMillis);
    }
  }

  public void start() {
    Thread t = getThreadVar().get();
    if (t != null) {
      t.start();
    }
  }

  protected void setSwingWorkerWaitPeriod(int pSwingWorkerWaitPeriod) {
    iSwingWorkerWaitPeriod.set(pSwingWorkerWaitPeriod);
  }

  public int getSwingWorkerWaitPeriod() {
    return iSwingWorkerWaitPeriod.get();
  }

  public Thread getThread() {
    // Returns null once construct has ended or interrupt was called.
    return getThreadVar().thread;
  }

  protected void setAddToSwingWorkerList(boolean pAddToSwingWorkerList) {
    iAddToSwingWorkerList.set(pAddToSwingWorkerList);
  }

  /**
   * Wraps the worker thread so that get and clear work on it under the ThreadVar's own lock.
   */
  public class ThreadVar {
    private Thread thread;

    /**
     * Erzeugt <tt>ThreadVar</tt> Objekt
     *
     * @param t Thread
     */
    public ThreadVar(Thread t) {
      thread = t;
    }

    /**
     * Liefert den Thread
     *
     * @return Thread
     */
    public synchronized Thread get() {
      return thread;
    }

    /**
     * Setzt Thread auf <tt>null</tt>
     */
    public synchronized void clear() {
      thread = null;
    }
  }
}
