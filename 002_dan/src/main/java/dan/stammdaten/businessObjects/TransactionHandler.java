package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.gui.progressbar.DanProgressRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Speichert in einer Datenbanktransaktion: Business-Objekte (einfuegen, aendern oder loeschen,
 * siehe BusinessObject.save) oder die Arbeit einer Transaction. Vor dem Commit laufen die
 * gesammelten Pruefungen (PreCommitValidator). Bei einem Fehler wird alles zurueckgerollt, die
 * Objekte erhalten ihren Stand von vorher zurueck, und der Fehler geht an den Aufrufer. Laeuft
 * auf der Verbindung schon eine Transaktion, wird in ihr gespeichert.
 */
public final class TransactionHandler {

	/** Je Verbindung mit laufender Transaktion: der Stand der Objekte, die sie speichert, von vor dem Speichern */
	private static final Map<DanConnection, ArrayList<Zustand>> sZustaende = Collections.synchronizedMap(new IdentityHashMap<>());

	private TransactionHandler() {
	}

	public static void save(BusinessObject pBusinessObject) throws Exception {
		save(pBusinessObject, null);
	}

	public static void save(BusinessObject pBusinessObject, TransactionParameter pTransPara) throws Exception {
		save(pBusinessObject, pTransPara, TransactionParameter.getDanConnection(pTransPara));
	}

	static void save(BusinessObject pBusinessObject, TransactionParameter pTransPara, DanConnection pDanConnection) throws Exception {
		ArrayList<TransactionParameter> lParameter = new ArrayList<>();
		// An ArrayList, because pTransPara may be null and List.of rejects null elements.
		lParameter.add(pTransPara);
		// List.of rejects null, so pBusinessObject must not be null.
		save(pDanConnection, List.of(pBusinessObject), lParameter);
	}

	public static void save(List<? extends BusinessObject> pBusinessObjects) throws Exception {
		save(BusinessObjectUtil.getDanConnection(), pBusinessObjects, null);
	}

	/** Wie save(DanConnection, ...); ohne Verbindung (null) auf der der Anwendung */
	public static void save(List<? extends BusinessObject> pBusinessObjects, List<? extends TransactionParameter> pTransParaList, DanConnection pDanConnection)
			throws Exception {
		save(pDanConnection != null ? pDanConnection : BusinessObjectUtil.getDanConnection(), pBusinessObjects, pTransParaList);
	}

	/** pTransParaList: der Parameter je Objekt an derselben Stelle (oder null) */
	public static void save(DanConnection pDanConnection, List<? extends BusinessObject> pBusinessObjects, List<? extends TransactionParameter> pTransParaList)
			throws Exception {
		inTransaktion(pDanConnection, () -> {
			for (int i = 0; i < pBusinessObjects.size(); i++) {
				// A parameter list shorter than the object list leaves the remaining objects
				// without a parameter.
				TransactionParameter lPara = pTransParaList != null && pTransParaList.size() > i ? pTransParaList.get(i) : null;
				if (lPara != null) {
					// The object must save on this transaction's connection, not on the one the
					// parameter carried before.
					lPara.setDanConnection(pDanConnection);
				}
				// Without a parameter, a new, empty one only carries the connection.
				pBusinessObjects.get(i).save(lPara == null ? verbindung(pDanConnection) : lPara);
			}
			return null;
		});
	}

	/**
	 * Speichert die Objekte (pTransParaList: Parameter je Objekt an derselben Stelle oder null) in der laufenden oder einer
	 * eigenen Transaktion der Verbindung der Anwendung und zeigt den Fortschritt in pProgressRunner (oder null);
	 * pAbbrechbar: ein Abbruch im Fortschrittsdialog bricht das Speichern ab.
	 */
	public static void saveBOListe(List<? extends BusinessObject> pBusinessObjects, List<? extends TransactionParameter> pTransParaList,
			DanProgressRunner pProgressRunner, boolean pAbbrechbar) throws Exception {
		DanConnection lConnection = BusinessObjectUtil.getDanConnection();
		if (pProgressRunner != null) {
			pProgressRunner.setDisplayText("Speichere");
			pProgressRunner.setMaxValue(pBusinessObjects.size());
		}
		inTransaktion(lConnection, () -> {
			for (int i = 0; i < pBusinessObjects.size(); i++) {
				// Checked before each object. The exception rolls back the objects already saved
				// in an own transaction; inside an outer transaction it propagates to that
				// transaction.
				if (pAbbrechbar && pProgressRunner != null && pProgressRunner.isCancelled()) {
					throw new DanAbbruchException("Speichern abgebrochen");
				}
				TransactionParameter lPara = pTransParaList != null && pTransParaList.size() > i ? pTransParaList.get(i) : null;
				if (lPara != null) {
					lPara.setDanConnection(lConnection);
				}
				pBusinessObjects.get(i).save(lPara == null ? verbindung(lConnection) : lPara);
				if (pProgressRunner != null) {
					// Counts objects done: after the first object the value is 1, after the last
					// it is the maximum set above.
					pProgressRunner.setValue(i + 1);
				}
			}
			return null;
		});
	}

	/** Fuehrt pTransaction.save() in einer Transaktion der Verbindung der Anwendung aus. */
	public static Object save(Transaction pTransaction) throws Exception {
		return save(pTransaction, BusinessObjectUtil.getDanConnection());
	}

	public static Object save(Transaction pTransaction, DanConnection pDanConnection) throws Exception {
		try {
			return inTransaktion(pDanConnection, pTransaction::save);
		} catch (Exception pEx) {
			// Inside a running outer transaction nothing has been rolled back yet, so rollback()
			// is only called once this call's own transaction has ended.
			if (!pDanConnection.isInTransaction()) {
				pTransaction.rollback();
			}
			throw pEx;
		}
	}

	private interface Arbeit {
		Object tue() throws Exception;
	}

	/** Laeuft schon eine Transaktion, gehoert die Arbeit zu ihr; sonst eine eigene mit Commit. */
	private static Object inTransaktion(DanConnection pDanConnection, Arbeit pArbeit) throws Exception {
		// Nested call: no commit here. BusinessObject.save records its state in the outer
		// transaction's list, which is found through the same connection.
		if (pDanConnection.isInTransaction()) {
			return pArbeit.tue();
		}
		pDanConnection.beginTransaction();
		ArrayList<Zustand> lZustaende = new ArrayList<>();
		// Registered before the work starts, so that every save inside the work records its state.
		sZustaende.put(pDanConnection, lZustaende);
		try {
			Object lResult = pArbeit.tue();
			pDanConnection.commitTransaction();
			return lResult;
		} catch (Exception | Error pEx) {
			// Checked again because the failure may already have left the transaction closed.
			if (pDanConnection.isInTransaction()) {
				pDanConnection.rollbackTransaction();
			}
			// Restored in reverse order, so an object saved twice ends at its state from before
			// the first save.
			for (int i = lZustaende.size() - 1; i >= 0; i--) {
				lZustaende.get(i).zuruecksetzen();
			}
			throw pEx;
		} finally {
			// Always removed, on commit as well, so later saves on this connection outside a
			// transaction record nothing.
			sZustaende.remove(pDanConnection);
		}
	}

	/** Von BusinessObject.save in einer Transaktion: wird sie zurueckgerollt, erhaelt pBO seinen Stand von vorher zurueck */
	static void merkeZustand(DanConnection pDanConnection, BusinessObject pBO) {
		ArrayList<Zustand> lZustaende = sZustaende.get(pDanConnection);
		// No own transaction is running on this connection, so there is nothing to restore later.
		if (lZustaende != null) {
			lZustaende.add(new Zustand(pBO));
		}
	}

	private static TransactionParameter verbindung(DanConnection pDanConnection) {
		// Capacity 0: the parameter carries only the connection and no switches.
		TransactionParameter<Object, Object> lPara = new TransactionParameter<>(0);
		lPara.setDanConnection(pDanConnection);
		return lPara;
	}

	/** Der Stand eines Objekts vor dem Speichern, um ihn nach einem Zurueckrollen wiederherzustellen */
	private static final class Zustand {
		private final BusinessObject iBO;
		private final TransactionIdentification iTransId;
		private final boolean iValueChanged;

		Zustand(BusinessObject pBO) {
			iBO = pBO;
			iTransId = pBO.getTransactionIdentification();
			// Restoring the flag makes the object's changes count as unsaved again, so a retry
			// writes them.
			iValueChanged = pBO.isValueChanged();
		}

		void zuruecksetzen() {
			// An identification without an ID is not restored; the object gets null instead.
			iBO.setTransactionIdentification(iTransId.getId() == null ? null : iTransId);
			iBO.setValueChanged(iValueChanged);
		}
	}
}
