package dan.database.metaData;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;

import java.util.HashMap;

/** Der Stand gespeicherter Objekte in der Datenbank, bevor die Transaktion sie aendert */
public class PreTransactionZustandCache implements PreTransactionZustandCacheInterface {

	private final HashMap<String, BusinessObject> iZustaende = new HashMap<>();

	private static String key(BusinessObject pBusinessObject) throws Exception {
		// Example: table BEWOHNER with id 42 gives "BEWOHNER#42". Classes copied from a superclass
		// keep its table name, so they share these keys.
		return pBusinessObject.getMyTableDescription().getTableName() + "#" + pBusinessObject.getId();
	}

	/** Liest den gespeicherten Stand des Objekts, wenn er noch nicht gemerkt ist. */
	public void merkeZustand(BusinessObject pBusinessObject, DanConnection pDanConnection) throws Exception {
		// The first read wins, so later calls keep the state from before any change in this
		// transaction. If the read yields null, that null is stored and not read again.
		if (pBusinessObject.getId() != null && !iZustaende.containsKey(key(pBusinessObject))) {
			iZustaende.put(key(pBusinessObject), BusinessObjectUtil.getBusinessObject(pDanConnection, pBusinessObject.getId(), pBusinessObject.getClass()));
		}
	}

	/** Der gemerkte Stand des Objekts; null fuer ein neues Objekt */
	public BusinessObject getZustand(BusinessObject pBusinessObject) throws Exception {
		return pBusinessObject.getId() == null ? null : iZustaende.get(key(pBusinessObject));
	}
}
