package dan.database.metaData;

/** Zustand der Daten vor einer Transaktion. */
public interface PreTransactionZustandCacheInterface
{
}
