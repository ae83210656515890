package dan.shared;

import dan.exceptionHandling.DanExceptionData;

/** Behandlung und Protokoll von Exceptions eines Programms. */
public interface DanProgramException
{
  void printStacktrace(Throwable pThrowable);

  /**
   * pAlways is passed on to the error handling as given.
   */
  void printStacktrace(Throwable pThrowable, boolean pAlways);

  void printStacktrace(Throwable pThrowable, String pExtraMessage);

  void handleThrowable(Throwable pThrowable);

  void findAndShowErrorMessage(Exception pEx);

  /** Zeigt die Meldung zur Exception (wie findAndShowErrorMessage) */
  default void handleException(Exception pEx)
  {
    // Implementations that only override findAndShowErrorMessage change this method too.
    findAndShowErrorMessage(pEx);
  }

  /**
   * True means the throwable is an abort and should be dropped.
   */
  boolean checkForAbortException(Throwable pThrowable);

  DanExceptionData getDanExceptionData();
}
