package dan.util.versions.qi;

import dan.stammdaten.businessObjects.Bewohner;
import dan.util.DanDate;
import dan.util.ZeitPeriode;

import java.util.HashMap;

/** Je Bewohner der Zeitraum, aus dem die Dokumentation in die Erhebung eingeht: ab Erhebungsbeginn bzw. Einzug bis zum Stichtag */
public class QIVariablenFactory_ZeitraumHandler
{
	/**
	 * Keyed by Bewohner, so lookups rely on its equals/hashCode; setting a period again for the
	 * same Bewohner replaces the earlier one.
	 */
	private final HashMap<Bewohner, ZeitPeriode> iZeitperioden = new HashMap<>();

	/**
	 * Three months before pDatum, computed by DanDate.getPreviousMonth.
	 */
	public static DanDate minusDreiMonate(DanDate pDatum)
	{
		return pDatum.getPreviousMonth(3);
	}

	void setZeitperiode(Bewohner pBewohner, ZeitPeriode pZeitperiode)
	{
		iZeitperioden.put(pBewohner, pZeitperiode);
	}

	/** Der Zeitraum des Bewohners, null fuer einen Bewohner ausserhalb der Erhebung */
	public ZeitPeriode getZeitperiode(Bewohner pBewohner)
	{
		return iZeitperioden.get(pBewohner);
	}
}
