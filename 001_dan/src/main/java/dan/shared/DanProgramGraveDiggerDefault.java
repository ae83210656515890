package dan.shared;

import org.apache.logging.log4j.LogManager;

/** Protokolliert das Ende des Programms und beendet es bei schweren Fehlern mit dem Fehlercode. */
public class DanProgramGraveDiggerDefault implements DanProgramGraveDigger
{
  @Override
  public void activate()
  {
    // Each call adds one more hook, so call activate only once.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> LogManager.getLogger(DanProgramGraveDiggerDefault.class).info("Programm beendet")));
  }

  @Override
  public void exitOnError(int pExitCode, String pMessage)
  {
    LogManager.getLogger(DanProgramGraveDiggerDefault.class).fatal("Programm wird beendet (" + pExitCode + "): " + pMessage);
    // Shutdown hooks still run, so the "Programm beendet" log follows this one.
    System.exit(pExitCode);
  }
}
