package dan.database.metaData;

import dan.database.DanConnection;
import dan.database.implementation.DMLCommand;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionParameter;

/**
 * Eine Pruefung, die vor dem Commit laeuft, wenn alle Objekte der Transaktion geschrieben sind.
 * Sie gilt fuer die genannten Befehle (INSERT, UPDATE, DELETE); Pruefungen mit gleicher ID
 * (buildId) laufen je Transaktion nur einmal. Eine Unterklasse ueberschreibt validateInternal oder
 * beforeCommit (false bricht ab) oder execute.
 */
public abstract class PreCommitValidator<T extends BusinessObject> {

	protected final T iBusinessObject;
	private final T iZustandObjekt;
	private final DMLCommand.CMD[] iCommands;
	protected final PreTransactionZustandCache iCache;
	protected final DanConnection iDanConnection;
	protected final TransactionParameter iTransPara;

	/**
	 * Without a state object nothing is read ahead. getAusDBAsObject then returns only what the
	 * cache already holds for iBusinessObject, or null.
	 */
	public PreCommitValidator(T pBusinessObject, DMLCommand.CMD[] pCommands, PreTransactionZustandCache pCache, DanConnection pDanConnection,
			TransactionParameter pTransPara) {
		iBusinessObject = pBusinessObject;
		iZustandObjekt = null;
		iCommands = pCommands;
		iCache = pCache;
		iDanConnection = pDanConnection;
		iTransPara = pTransPara;
	}

	/** pZustandObjekt: sein Stand vor der Transaktion wird jetzt gelesen (getAusDBAsObject). */
	public PreCommitValidator(T pBusinessObject, T pZustandObjekt, DMLCommand.CMD[] pCommands, PreTransactionZustandCache pCache,
			DanConnection pDanConnection, TransactionParameter pTransPara) {
		iBusinessObject = pBusinessObject;
		iZustandObjekt = pZustandObjekt;
		iCommands = pCommands;
		iCache = pCache;
		iDanConnection = pDanConnection;
		iTransPara = pTransPara;
		try {
			// The state is read here, so the validator must be created before the transaction
			// writes the object. An object without an id is not read. Failures surface as
			// DanWrappedRunTimeException.
			pCache.merkeZustand(pZustandObjekt, pDanConnection);
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	public boolean isRelevant(DMLCommand.CMD pCommand) {
		// An empty command array makes the validator relevant for no command.
		for (DMLCommand.CMD lCommand : iCommands) {
			if (lCommand == pCommand) {
				return true;
			}
		}
		return false;
	}

	public String buildId(DanConnection pDanConnection) {
		// The connection is not used. Two instances of one class for the same object produce the
		// same id, so only one of them runs.
		return getClass().getName() + "#" + iBusinessObject.getInterimId();
	}

	/** Der Stand des Objekts in der Datenbank vor der Transaktion; null fuer ein neues */
	@SuppressWarnings("unchecked")
	protected T getAusDBAsObject(DanConnection pDanConnection) throws Exception {
		// Uses the state object if one was given, otherwise the validated object.
		return (T) iCache.getZustand(iZustandObjekt != null ? iZustandObjekt : iBusinessObject);
	}

	public void execute() throws Exception {
		validateInternal(iDanConnection);
	}

	protected void validateInternal(DanConnection pDanConnection) throws Exception {
		// A subclass that overrides validateInternal or execute bypasses this check entirely.
		if (!beforeCommit(pDanConnection, iTransPara)) {
			throw new DanAbbruchException("Die Pruefung vor dem Speichern hat den Vorgang abgebrochen.");
		}
	}

	protected boolean beforeCommit(DanConnection pDanConnection, TransactionParameter pTransPara) throws Exception {
		throw new IllegalStateException(getClass().getName() + " ueberschreibt keine Pruefung");
	}
}
