package dan.util.logging;

import dan.shared.DanProgram;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;

/**
 * Logging ueber log4j2 (Konfiguration log4j2.xml). Die Protokolldatei traegt den Namen des Programms
 * (System-Property dan.log.programm), das Verzeichnis setzt dan.log.dir.
 */
public class DanLogger
{
  public static final String PROPERTY_PROGRAMM = "dan.log.programm";

  /** Logger des aktiven Programms */
  public static Logger getLogger()
  {
    return DanProgram.getActivatedProgram().getLogger();
  }

  public static Logger getLogger(String pName)
  {
    return LogManager.getLogger(pName);
  }

  /** Richtet das Logging fuer pProgram ein. */
  public static void configure(DanProgram pProgram)
  {
    // Must be set before reconfigure, because log4j2.xml reads the property when the configuration
    // is built.
    System.setProperty(PROPERTY_PROGRAMM, pProgram.getProgrammName());
    reConfigure(pProgram);
  }

  /** Liest die Konfiguration neu, z.B. nach einem Mandantenwechsel. */
  public static void reConfigure(DanProgram pProgram)
  {
    ((LoggerContext)LogManager.getContext(false)).reconfigure();
    // Logged after reconfigure, so the message goes to the file of the new configuration.
    getLogger(pProgram.getProgrammName()).debug("Logging konfiguriert fuer " + pProgram.getProgrammName());
  }
}
