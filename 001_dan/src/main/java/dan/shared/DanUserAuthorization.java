package dan.shared;

/** Ein Recht, das ein Benutzer fuer eine Tabelle oder Funktion haben kann. */
public interface DanUserAuthorization
{
  /** Der Name des Rechts fuer Meldungen */
  String getDisplayText();
}
