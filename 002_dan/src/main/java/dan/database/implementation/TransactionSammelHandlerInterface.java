package dan.database.implementation;

/** Sammelt Aenderungen einer Transaktion. */
public interface TransactionSammelHandlerInterface
{
}
