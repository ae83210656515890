package dan.shared;

/** Beendet das Programm geordnet. */
public interface DanProgramGraveDigger
{
  void activate();

  /**
   * The default implementation does not return; it ends the JVM with pExitCode.
   */
  void exitOnError(int pExitCode, String pMessage);
}
