package dan.shared;

/** GUI-Komponenten-Handler eines Programms ohne eigene Bausteine. */
public class DanGUIComponentHandlerDefault implements DanGUIComponentHandler
{
}
