/*
 * Reads each resident by id once per instance and hands back the same object on later calls. A
 * lookup that yields null is stored, but it is read again next time.
 */
package dan.finanz.interfaces;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;

import java.util.HashMap;

/** Waehrend eines Fibu-Exports (und fuer sein Buchungsjournal) einmal gelesene Bewohner */
public class FibuQueryCache
{
	private final HashMap<Long, Bewohner> iBewohner = new HashMap<Long, Bewohner>();

	public Bewohner getBewohner(Long pBewohnerId) throws Exception
	{
		Bewohner lBewohner = iBewohner.get(pBewohnerId);
		if (lBewohner == null)
		{
			lBewohner = (Bewohner)BusinessObjectUtil.getBusinessObject(pBewohnerId, Bewohner.class);
			iBewohner.put(pBewohnerId, lBewohner);
		}
		return lBewohner;
	}
}
