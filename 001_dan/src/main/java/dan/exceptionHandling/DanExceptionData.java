package dan.exceptionHandling;

import java.util.ArrayList;

/** Zusatzangaben zu einer Exception fuer die Anzeige. */
public interface DanExceptionData
{
  /**
   * These lines of extra information are shown alongside the exception message.
   */
  ArrayList<String> getDisplayData();
}
