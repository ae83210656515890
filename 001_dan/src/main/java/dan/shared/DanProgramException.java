package dan.shared;

import dan.exceptionHandling.DanExceptionData;

/** Behandlung und Protokoll von Exceptions eines Programms. */
public interface DanProgramException
{
  void printStacktrace(Throwable pThrowable);

  void printStacktrace(Throwable pThrowable, boolean pAlways);

  void printStacktrace(Throwable pThrowable, String pExtraMessage);

  void handleThrowable(Throwable pThrowable);

  void findAndShowErrorMessage(Exception pEx);

  boolean checkForAbortException(Throwable pThrowable);

  DanExceptionData getDanExceptionData();
}
