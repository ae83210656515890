package dan.shared;

/** Sagt, ob das Programm im Entwicklerbetrieb laeuft. */
public interface DanProgramDeveloperStatus
{
  /**
   * The general state, without regard to machine or user.
   */
  boolean isDeveloper();

  /** Entwicklerbetrieb fuer den Rechner pActiveMaschine und den Anwender mit Handzeichen pHDZ? */
  boolean isDeveloper(boolean pActiveMaschine, String pHDZ);
}
