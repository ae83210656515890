package dan.project.mandanten_auswertung.formstate.allgemein.report;

import java.util.ArrayList;

/**
 * Summen-Container je Summenebene (0: Gesamt); addToCache zaehlt in alle Ebenen. Die Liste meldet
 * sich bei pCacheList des Report-Builders an, der sie vor dem Laden leert.
 */
public class WBCacheContainerList<T extends WBDoubleCacheContainer>
{
	private final Class<T> iClass;
	private final ArrayList<T> iList = new ArrayList<T>();

	public WBCacheContainerList(Class<T> pClass, ArrayList<WBCacheContainerList<?>> pCacheList)
	{
		iClass = pClass;
		// Registers itself so the builder's loadAllCache can clear it.
		pCacheList.add(this);
	}

	public void clear()
	{
		// Removes every level; call addNew before the next get or addToCache.
		iList.clear();
	}

	/** Eine neue, leere Ebene */
	public void addNew()
	{
		try
		{
			// T needs a no-argument constructor reachable here, else this throws
			// IllegalStateException.
			iList.add(iClass.getDeclaredConstructor().newInstance());
		}
		catch (ReflectiveOperationException pEx)
		{
			throw new IllegalStateException("Kein Container " + iClass.getName() + " anlegbar", pEx);
		}
	}

	public T get(int pIndex)
	{
		// Throws IndexOutOfBoundsException if level pIndex was never added.
		return iList.get(pIndex);
	}

	/** Zaehlt pContainer in jede Ebene */
	public void addToCache(WBDoubleCacheContainer pContainer)
	{
		for (T lContainer : iList)
		{
			lContainer.addToCache(pContainer);
		}
	}
}
