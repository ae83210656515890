package dan.util;

/** Die Touch-Maske, in der ein erkannter, noch nicht zugeordneter Schluessel einem Mitarbeiter zugeordnet wird. */
public interface TKeyConnectKeyboard
{
  /**
   * Receives the recognized key code that is to be assigned to a member of staff.
   */
  void setKeyCode(String pKeyCode);
}
