package dan.controlling;

/** Kennzeichnet die Klassen, die das Verhalten der Anwendung nach den Einstellungen (SystemPropertiesHandler) richten. */
public interface SystemProperties
{
}
