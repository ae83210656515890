/*
 * Holds what a Fibu transfer's booking journal needs: the transfer, the export date and file name,
 * the exported booking lines and a query cache. All fields are final and set once in the
 * constructor, and the getters return the stored references.
 */
package dan.finanz.finanzbuchhaltung;

import dan.finanz.interfaces.BuchungsJournalInfo;
import dan.finanz.interfaces.FibuQueryCache;
import dan.stammdaten.businessObjects.FibuUebergabe;
import dan.util.DanDate;

import java.util.ArrayList;

/** Die Daten des Buchungsjournals einer Fibu-Uebergabe: Uebergabe, Zeitpunkt und Datei des Exports und die exportierten Buchungen */
public class FibuJournalDataHandler
{
	private final FibuUebergabe iFibuUebergabe;
	private final DanDate iExportDatum;
	private final String iExportDateiname;
	private final ArrayList<BuchungsJournalInfo> iPositionInfos;
	private final FibuQueryCache iQueryCache;

	public FibuJournalDataHandler(FibuUebergabe pFibuUebergabe, DanDate pExportDatum, String pExportDateiname, ArrayList<BuchungsJournalInfo> pPositionInfos,
		FibuQueryCache pQueryCache)
	{
		iFibuUebergabe = pFibuUebergabe;
		iExportDatum = pExportDatum;
		iExportDateiname = pExportDateiname;
		// A null list becomes an empty one, so getPositionInfos never returns null and callers can
		// loop over it directly.
		iPositionInfos = pPositionInfos == null ? new ArrayList<BuchungsJournalInfo>() : pPositionInfos;
		// In the same way a null cache is replaced by a new FibuQueryCache, so getQueryCache never
		// returns null.
		iQueryCache = pQueryCache == null ? new FibuQueryCache() : pQueryCache;
	}

	public FibuUebergabe getFibuUebergabeObject()
	{
		return iFibuUebergabe;
	}

	public DanDate getExportDatum()
	{
		return iExportDatum;
	}

	public String getExportDateiname()
	{
		return iExportDateiname;
	}

	public ArrayList<BuchungsJournalInfo> getPositionInfos()
	{
		return iPositionInfos;
	}

	/** Die beim Export gelesenen Bewohner (Namen im Journal) */
	public FibuQueryCache getQueryCache()
	{
		return iQueryCache;
	}
}
