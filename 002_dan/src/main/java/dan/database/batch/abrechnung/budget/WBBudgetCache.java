package dan.database.batch.abrechnung.budget;

import dan.stammdaten.businessObjects.KostenaufteilungStationaer;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.DanDate;
import dan.util.Money;

import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * Haelt in einem Abrechnungslauf fest, was von den Hoechstbetraegen der Kostenaufteilung (je Budget bzw. Zeile und
 * Monat) schon an Positionen verteilt ist, damit weitere Positionen nur den Rest erhalten, und aus welcher Zeile
 * (mit welchem Budget) jede Anteilsposition stammt.
 */
public class WBBudgetCache
{
	private final HashMap<String, Money> iVerbraucht = new HashMap<>();
	/**
	 * Keyed by object identity rather than equals, so two equal-looking positions keep their own
	 * rows.
	 */
	private final IdentityHashMap<RechnungsPosition, KostenaufteilungStationaer> iZeileJePosition = new IdentityHashMap<>();

	/** Merkt die Zeile der Kostenaufteilung, aus der die Anteilsposition pPosition gebildet ist */
	public void merkeZeile(RechnungsPosition pPosition, KostenaufteilungStationaer pZeile)
	{
		iZeileJePosition.put(pPosition, pZeile);
	}

	/** Die Zeile der Kostenaufteilung der Anteilsposition; null bei anderen Positionen */
	public KostenaufteilungStationaer getZeile(RechnungsPosition pPosition)
	{
		return iZeileJePosition.get(pPosition);
	}

	/** Der im Monat von pMonat schon verteilte Teil des Hoechstbetrags der Zeile */
	public Money getVerbraucht(KostenaufteilungStationaer pZeile, DanDate pMonat)
	{
		Money lBetrag = iVerbraucht.get(getKey(pZeile, pMonat));
		// A key with nothing recorded counts as zero, so callers need no null check.
		return lBetrag == null ? Money.createMoneyMitBetragNull() : lBetrag;
	}

	public void addVerbrauch(KostenaufteilungStationaer pZeile, DanDate pMonat, Money pBetrag)
	{
		// Adds to the running total. The first call for a key starts from zero.
		iVerbraucht.put(getKey(pZeile, pMonat), getVerbraucht(pZeile, pMonat).add(pBetrag));
	}

	/** Je Bewohner und Monat: die Zeilen eines Budgets teilen sich den Betrag, sonst gilt er je Zeile */
	private static String getKey(KostenaufteilungStationaer pZeile, DanDate pMonat)
	{
		// The budget id comes before the row id, so all rows of one budget share one total. A row
		// without an id falls back to its identity hash, which keys that object for this run only.
		String lZeile = pZeile.getBudget() != null ? "B" + pZeile.getBudget().getId()
				: pZeile.getId() != null ? "Z" + pZeile.getId() : "O" + System.identityHashCode(pZeile);
		return pZeile.getBewohner().getId() + "#" + lZeile + "#" + pMonat.toMonthYearString();
	}
}
