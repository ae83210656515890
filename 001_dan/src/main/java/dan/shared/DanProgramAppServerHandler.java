package dan.shared;

/** Handler fuer den Betrieb als Applikationsserver; ein Applikationsserver-Programm ersetzt ihn. */
public class DanProgramAppServerHandler
{
}
