package dan.controlling.basic;

import java.util.HashMap;

import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;

/**
 * Zwischenspeicher der vollstaendig gelesenen Bewohner (nach ID). Wer einen Bewohner aendert,
 * verwirft ihn hier (rejectCache), damit er beim naechsten Zugriff neu gelesen wird.
 */
public class BasicBewohnerCache {

	private static final BasicBewohnerCache sInstance = new BasicBewohnerCache();
	private final HashMap<Long, BusinessObject> iBewohner = new HashMap<>();

	private BasicBewohnerCache() {
	}

	public static BasicBewohnerCache getInstance() {
		return sInstance;
	}

	/** Der vollstaendige Bewohner zu pBewohner (der nur die ID tragen muss); ohne ID pBewohner selbst */
	@SuppressWarnings("unchecked")
	public synchronized <T extends BusinessObject> T getBewohner(T pBewohner) throws Exception {
		if (pBewohner == null || pBewohner.getId() == null) {
			return pBewohner;
		}
		BusinessObject lBewohner = iBewohner.get(pBewohner.getId());
		if (lBewohner == null) {
			lBewohner = BusinessObjectUtil.getBusinessObject(pBewohner.getId(), pBewohner.getClass());
			iBewohner.put(pBewohner.getId(), lBewohner);
		}
		return (T) lBewohner;
	}

	/** Verwirft den Bewohner */
	public synchronized void rejectCache(BusinessObject pBewohner) {
		if (pBewohner != null && pBewohner.getId() != null) {
			iBewohner.remove(pBewohner.getId());
		}
	}

	/** Verwirft alle Bewohner */
	public synchronized void rejectCache() {
		iBewohner.clear();
	}
}
