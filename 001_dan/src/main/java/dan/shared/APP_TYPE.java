package dan.shared;

/** Anwendungsteil, fuer den Tastatur-Kurzbefehle gelten; die Programme legen ihre Teile an. */
public enum APP_TYPE
{
}
