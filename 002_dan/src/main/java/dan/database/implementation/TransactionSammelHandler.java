package dan.database.implementation;

import dan.database.DanConnection;
import dan.database.metaData.PreCommitValidator;
import dan.database.metaData.PreTransactionZustandCache;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionParameter;

import java.util.LinkedHashMap;

/**
 * Sammelt die Pruefungen vor dem Commit (PreCommitValidator) mehrerer Objekte, die einzeln
 * gespeichert werden, und fuehrt sie am Ende zusammen aus (gleiche Pruefungen nur einmal).
 * addToTransaktionList wird vor dem Speichern des Objekts gerufen, damit die Pruefung dessen
 * Stand davor kennt.
 */
public class TransactionSammelHandler implements TransactionSammelHandlerInterface {

	private final LinkedHashMap<String, PreCommitValidator<?>> iValidatoren = new LinkedHashMap<>();

	public void addToTransaktionList(BusinessObject pBusinessObject, TransactionParameter pTransPara, PreTransactionZustandCache pCache,
			DanConnection pDanConnection) {
		// The delete flag wins over everything else. Otherwise a missing ID means INSERT.
		DMLCommand.CMD lCommand = pBusinessObject.isShouldBeDeleted() ? DMLCommand.CMD.DELETE
				: pBusinessObject.getId() == null ? DMLCommand.CMD.INSERT : DMLCommand.CMD.UPDATE;
		for (PreCommitValidator<?> lValidator : pBusinessObject.getPreCommitValidatoren(pDanConnection, pCache, pTransPara)) {
			// Validators that are not relevant for this command are never collected.
			if (lValidator.isRelevant(lCommand)) {
				// Validators with the same ID run only once, and the first one added is kept. The
				// LinkedHashMap keeps the order in which they were added, and that is the order in
				// which they run.
				iValidatoren.putIfAbsent(lValidator.buildId(pDanConnection), lValidator);
			}
		}
	}

	/** Fuehrt die gesammelten Pruefungen aus; die erste, die nicht besteht, wirft ihren Fehler. */
	public void validatePreCommit(DanConnection pDanConnection, PreTransactionZustandCache pCache) throws Exception {
		// The parameters are not used. The collected validators stay in the map, so a second call
		// runs them all again.
		for (PreCommitValidator<?> lValidator : iValidatoren.values()) {
			lValidator.execute();
		}
	}
}
