package dan.util;

/** Adapter fuer die Util-Typen eines Programms. */
public interface UtilTypeAdapterHandler
{
}
