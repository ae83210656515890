package dan.shared;

/** Anwendungsteil, fuer den Tastatur-Kurzbefehle gelten. */
public enum APP_TYPE
{
  /**
   * The only application type, so shortcuts are defined for this one.
   */
  DAN_SOFTWARE
}
