/*
 * Bundles two lookup tables for exporting safe-custody positions, each held for the life of the
 * object. One holds the creditor number per resident, which is the resident's Fibu account number;
 * the other holds each service read fully by id.
 */
package dan.finanz.interfaces;

import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.VerwahrgeldkassePosition;

import java.util.HashMap;

/** Beim Export von Verwahrgeldpositionen einmal gelesene Kreditorennummern und Leistungen */
public class VerwahrgeldCache
{
	private final KreditorenNummernCache iKreditorenNummernCache = new KreditorenNummernCache();
	private final LeistungenCache iLeistungenCache = new LeistungenCache();

	public KreditorenNummernCache getKreditorenNummernCache()
	{
		return iKreditorenNummernCache;
	}

	public LeistungenCache getLeistungenCache()
	{
		return iLeistungenCache;
	}

	/** Das Verwahrgeld eines Bewohners wird auf seinem Fibu-Konto als Kreditor gefuehrt */
	public static class KreditorenNummernCache
	{
		private final HashMap<Long, Long> iNummern = new HashMap<Long, Long>();

		public Long findKreditorenNummer(VerwahrgeldkassePosition pPosition, AbstractFibuInterface pFibuInterface) throws Exception
		{
			Long lBewohnerId = pPosition.getBewohner().getId();
			// This checks containsKey rather than testing for null, so a resident without an
			// account number is also looked up only once and yields null on every later call.
			if (!iNummern.containsKey(lBewohnerId))
			{
				iNummern.put(lBewohnerId, pFibuInterface.getBewohner(lBewohnerId).getFibuKontoNr());
			}
			return iNummern.get(lBewohnerId);
		}
	}

	public static class LeistungenCache
	{
		private final HashMap<Long, Leistung> iLeistungen = new HashMap<Long, Leistung>();

		/** Die vollstaendig gelesene Leistung (mit Sachkonto) */
		public Leistung findLeistung(Leistung pLeistung) throws Exception
		{
			Leistung lLeistung = iLeistungen.get(pLeistung.getId());
			if (lLeistung == null)
			{
				// Only the id of the passed service is used; a null result does not count as a hit
				// and is read again next time.
				lLeistung = (Leistung)BusinessObjectUtil.getBusinessObject(pLeistung.getId(), Leistung.class);
				iLeistungen.put(pLeistung.getId(), lLeistung);
			}
			return lLeistung;
		}
	}
}
