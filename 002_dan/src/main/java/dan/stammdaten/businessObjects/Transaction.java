package dan.stammdaten.businessObjects;

/**
 * Arbeit, die in einer Datenbanktransaktion laeuft (TransactionHandler.save(Transaction)):
 * save() schreibt; geht dabei etwas schief, wird zurueckgerollt und danach rollback() gerufen.
 */
public interface Transaction {

	/**
	 * Runs inside the transaction. Its result is returned by TransactionHandler.save(Transaction),
	 * and an exception rolls everything back.
	 */
	Object save() throws Exception;

	/** Nach dem Zurueckrollen der Datenbank; hier ist im Speicher nichts zurueckzusetzen. */
	default void rollback() throws Exception {
	}
}
