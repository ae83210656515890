package dan.controlling.basic;

import java.util.ArrayList;
import java.util.HashMap;

import dan.stammdaten.businessObjects.AerztlicheVerordnung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Signal;

/**
 * Zwischenspeicher der vollstaendig gelesenen Bewohner (nach ID) und der Signal-Stammdaten. Wer einen
 * Bewohner aendert, verwirft ihn hier (rejectCache), damit er beim naechsten Zugriff neu gelesen wird.
 */
public class BasicBewohnerCache {

	/**
	 * Created eagerly; all callers share this one cache.
	 */
	private static final BasicBewohnerCache sInstance = new BasicBewohnerCache();
	/**
	 * Keyed by ID alone, so the class of the first request for an ID decides which object is
	 * cached for it.
	 */
	private final HashMap<Long, BusinessObject> iBewohner = new HashMap<>();
	private ArrayList<Signal> iSignale;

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
		// Only the ID is looked up; the class of pBewohner matters only when the entry is read.
		BusinessObject lBewohner = iBewohner.get(pBewohner.getId());
		if (lBewohner == null) {
			// Read with the class of pBewohner; the result is cast back to T by the caller's type.
			lBewohner = BusinessObjectUtil.getBusinessObject(pBewohner.getId(), pBewohner.getClass());
			iBewohner.put(pBewohner.getId(), lBewohner);
		}
		return (T) lBewohner;
	}

	/** Verwirft den Bewohner */
	/** Hat der Bewohner aerztliche Verordnungen? */
	public boolean isAerztlicheVerordnungExistiert(Bewohner pBewohner) throws Exception {
		// Not cached: every call queries the count again.
		return pBewohner != null && pBewohner.getId() != null && AerztlicheVerordnung.queryVerordnungenCount(pBewohner).longValue() > 0;
	}

	/**
	 * Drops one entry so the next getBewohner reads it again; null or unsaved objects are ignored.
	 */
	public synchronized void rejectCache(BusinessObject pBewohner) {
		if (pBewohner != null && pBewohner.getId() != null) {
			iBewohner.remove(pBewohner.getId());
		}
	}

	/** Verwirft alle Bewohner und die Signal-Stammdaten */
	public synchronized void rejectCache() {
		iBewohner.clear();
		iSignale = null;
	}

	/** Alle Signale (Stammdaten) */
	public synchronized ArrayList<Signal> getSignalStammdatenListe() throws Exception {
		// Read once and then shared; callers get this same list, not a copy.
		if (iSignale == null) {
			iSignale = BusinessObjectUtil.queryAll(Signal.class);
		}
		return iSignale;
	}

	/** Liest die Bewohner der Navigation mit ihren Signalen neu */
	public void reloadSignals(BasicBewohnerModel pModel) throws Exception {
		reload(pModel);
	}

	/** Liest die Bewohner der Navigation mit ihren Dauersignalen neu */
	public void reloadDauerSignals(BasicBewohnerModel pModel) throws Exception {
		reload(pModel);
	}

	/**
	 * Replaces every list element except the current one with a freshly read object. The current
	 * one is dropped from the cache but stays in the list as the model holds it.
	 */
	private void reload(BasicBewohnerModel pModel) throws Exception {
		ArrayList<BusinessObject> lList = pModel.getCurrentBusinessObjectList();
		for (int i = 0; i < lList.size(); i++) {
			// Must come before getBewohner, otherwise the stale entry would be returned again.
			rejectCache(lList.get(i));
			// der aktuelle Bewohner bleibt, wie ihn das Model mit seinen Beziehungen gelesen hat (die Register zeigen sie)
			if (i != pModel.getCurrentBusinessObjectIndex()) {
				lList.set(i, getBewohner(lList.get(i)));
			}
		}
	}
}
