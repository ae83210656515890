package dan.project.mandanten_auswertung.formstate.allgemein.report;

import java.util.HashMap;

/** Summen je Schluessel; null-Werte zaehlen nicht. */
public class WBDoubleCacheContainer
{
	private final HashMap<String, Double> iCache = new HashMap<String, Double>();

	public void addToCache(String pKey, Double pValue)
	{
		if (pValue != null)
		{
			// Sums per key: adding 2.0 and then 3.5 under one key gives 5.5.
			iCache.merge(pKey, pValue, Double::sum);
		}
	}

	/** Zaehlt alle Summen von pContainer hinzu */
	public void addToCache(WBDoubleCacheContainer pContainer)
	{
		if (pContainer != null)
		{
			// Null values never enter the map, so every entry is passed on and added.
			pContainer.iCache.forEach(this::addToCache);
		}
	}

	/** Die Summe zu pKey, null wenn es keine gibt */
	public Double get(String pKey)
	{
		return iCache.get(pKey);
	}
}
