package dan.finanz.interfaces.util;

import dan.finanz.interfaces.AbstractFibuInterface;
import dan.finanz.interfaces.ExportException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;
import dan.util.Money;

import java.util.ArrayList;

/**
 * Ein Satz einer SAP-Datei: die Felder in fester Reihenfolge, getrennt durch ';', Zeilenende CR LF. Jedes Feld liest
 * seinen Wert beim Schreiben aus dem aktuellen Stand der Schnittstelle; Datum TT.MM.JJJJ, Betrag mit Komma. Ein leeres
 * Pflichtfeld bricht den Satz mit einer ExportException ab, zu lange Werte werden gekuerzt.
 */
public abstract class SAPSatz<F extends AbstractFibuInterface>
{
	protected final F iFibu;
	/**
	 * The order of the feld calls is the column order of the record.
	 */
	private final ArrayList<Feld> iFelder = new ArrayList<Feld>();

	protected SAPSatz(F pFibu)
	{
		iFibu = pFibu;
	}

	public interface Wert<F>
	{
		Object get(F pFibu) throws Exception;
	}

	public class Feld
	{
		private final String iName;
		private final int iLaenge;
		private final boolean iPflicht;
		private final Wert<F> iWert;

		private Feld(String pName, int pLaenge, boolean pPflicht, Wert<F> pWert)
		{
			iName = pName;
			iLaenge = pLaenge;
			iPflicht = pPflicht;
			iWert = pWert;
		}

		public Object getValue(F pFibu) throws Exception
		{
			return iWert.get(pFibu);
		}
	}

	protected Feld feld(String pName, int pLaenge, boolean pPflicht, Wert<F> pWert)
	{
		Feld lFeld = new Feld(pName, pLaenge, pPflicht, pWert);
		iFelder.add(lFeld);
		return lFeld;
	}

	/** Die Meldung fuer ein leeres Pflichtfeld */
	protected abstract String getMeldungPflichtfeldFehlt(String pFeld) throws Exception;

	public String write() throws Exception
	{
		StringBuilder lSatz = new StringBuilder();
		for (Feld lFeld : iFelder)
		{
			String lWert = format(lFeld.getValue(iFibu));
			// Checked after formatting, so null counts as empty, and so do plain values that are
			// only whitespace.
			if (lWert.isEmpty() && lFeld.iPflicht)
			{
				throw new ExportException(getMeldungPflichtfeldFehlt(lFeld.iName));
			}
			if (lSatz.length() > 0)
			{
				lSatz.append(';');
			}
			// Truncated rather than rejected, e.g. a 40-character street in a 35-character field
			// keeps its first 35 characters.
			lSatz.append(lWert.length() > lFeld.iLaenge ? lWert.substring(0, lFeld.iLaenge) : lWert);
		}
		return lSatz.append("\r\n").toString();
	}

	private static String format(Object pWert)
	{
		if (pWert == null)
		{
			return "";
		}
		if (pWert instanceof DanDate)
		{
			return ((DanDate)pWert).toFreeFormatString("dd.MM.yyyy");
		}
		if (pWert instanceof Money)
		{
			return ((Money)pWert).toStringOhneWaehrung();
		}
		if (pWert instanceof BusinessObject)
		{
			// A business object is written as its id.
			return String.valueOf(((BusinessObject)pWert).getId());
		}
		// Separators and line breaks are replaced so that a value cannot split the record or the
		// line.
		return pWert.toString().replace(';', ',').replace('\r', ' ').replace('\n', ' ').trim();
	}
}
