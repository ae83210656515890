package dan.shared;

/** Cache fuer Mengen von Business-Objekten. */
public interface WBCacheHandler
{
}
