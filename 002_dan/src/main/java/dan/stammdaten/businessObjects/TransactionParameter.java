package dan.stammdaten.businessObjects;

/** Parameter einer Transaktion. */
public class TransactionParameter
{
}
