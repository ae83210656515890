package dan.shared;

/** Stellt Oberflaechen-Bausteine fuer Programmteile ohne eigene GUI bereit. */
public interface DanGUIComponentHandler
{
}
