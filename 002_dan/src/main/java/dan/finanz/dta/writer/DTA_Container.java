package dan.finanz.dta.writer;

import dan.finanz.dta.syntax.DTAFehlerHandlerInterface;
import dan.finanz.dta.syntax.DTA_Version;
import dan.stammdaten.businessObjects.Rechnung;
import dan.util.Money;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

/**
 * Rahmen beim Schreiben einer DTA-Datei: die Version des Formats, die Texte der Meldungen, die gesammelten Fehler und
 * die Summen (BES) je Rechnung.
 */
public class DTA_Container implements DTAFehlerHandlerInterface
{
	private final DTA_Version iDTA_Version;
	/**
	 * Loaded once per container. getBundle throws MissingResourceException if the bundle cannot be
	 * found.
	 */
	private final ResourceBundle iResource = ResourceBundle.getBundle("dan.resources.dta");
	/**
	 * Errors are collected rather than thrown, so one export can report all of them.
	 */
	private final ArrayList<String> iFehler = new ArrayList<String>();
	private final SummenCache iSummenCache = new SummenCache();

	public DTA_Container(DTA_Version pDTA_Version)
	{
		iDTA_Version = pDTA_Version;
	}

	public DTA_Version getDTA_Version()
	{
		return iDTA_Version;
	}

	public ResourceBundle getResource()
	{
		return iResource;
	}

	@Override
	public void addFehler(String pFehler)
	{
		iFehler.add(pFehler);
	}

	public ArrayList<String> getFehler()
	{
		return iFehler;
	}

	public SummenCache getSummenCache()
	{
		return iSummenCache;
	}

	/** Die Betraege der BES-Segmente je Rechnung (Brutto und gesetzliche Zuzahlung) */
	public static class SummenCache
	{
		/**
		 * Keyed by Rechnung, so the sums rely on its equals and hashCode. Index 0 holds Brutto,
		 * index 1 Zuzahlung.
		 */
		private final HashMap<Rechnung, Money[]> iSummen = new HashMap<Rechnung, Money[]>();

		public void addBESValues(Rechnung pRechnung, Money pBrutto, Money pZuzahlung)
		{
			Money[] lSummen = iSummen.get(pRechnung);
			// The first call stores the values; later calls add to them. 10.00/2.00 then 5.00/1.00
			// gives 15.00/3.00.
			iSummen.put(pRechnung, lSummen == null ? new Money[] { pBrutto, pZuzahlung } : new Money[] { lSummen[0].add(pBrutto), lSummen[1].add(pZuzahlung) });
		}
	}
}
