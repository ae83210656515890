package dan.shared;

import org.apache.logging.log4j.LogManager;

/**
 * Basis der Platzhalter, die ein DanProgram hat, solange das Programm keinen eigenen Handler setzt. checkUsage()
 * protokolliert jede Benutzung eines Platzhalters (Level debug).
 */
public abstract class DanProgramNotInitializedHandler
{
  /**
   * Call at the start of every placeholder method so that each use gets logged.
   */
  protected void checkUsage()
  {
    LogManager.getLogger(DanProgramNotInitializedHandler.class).debug("Platzhalter benutzt: {}", getClass().getName());
  }
}
