/*
 * Loads the Pflegestufe rows of the given Mandanten and merges rows with equal Nummer, Typ and
 * current flag into one WBPflegestufen entry. It then sorts the entries and, if asked, appends the
 * "ohne Pflegestufe" entry. A null connection means the application's connection is used.
 */
package dan.project.mandanten_auswertung.formstate.allgemein.util;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Pflegestufe;

import java.util.ArrayList;
import java.util.Comparator;

/** Baut die Pflegestufen der Mandantenauswertung: gleiche Pflegestufen der Mandanten zusammengefasst, aktuelle wie alte. */
public class WBMandantenAuswertungPflegestufenHandler
{
	private final DanConnection iDanConnection;
	private final boolean iMitKeine;

	/**
	 * @param pDanConnection null: die Verbindung der Anwendung
	 * @param pMitKeine am Ende der Eintrag "ohne Pflegestufe"
	 */
	public WBMandantenAuswertungPflegestufenHandler(DanConnection pDanConnection, boolean pMitKeine)
	{
		iDanConnection = pDanConnection;
		iMitKeine = pMitKeine;
	}

	public ArrayList<WBPflegestufen> buildPflegestufenList(ArrayList<Mandant> pMandanten) throws Exception
	{
		ArrayList<Long> lMandantIds = new ArrayList<Long>();
		for (Mandant lMandant : pMandanten)
		{
			lMandantIds.add(lMandant.getId());
		}
		QueryDefinition lQuery = new QueryDefinition(Pflegestufe.class);
		ArrayList<Pflegestufe> lPflegestufen = lQuery.executeQuery(iDanConnection != null ? iDanConnection : BusinessObjectUtil.getDanConnection(),
				lQuery.getTableDescription().getMandantColumn(), lMandantIds);

		ArrayList<WBPflegestufen> lList = new ArrayList<WBPflegestufen>();
		for (Pflegestufe lPflegestufe : lPflegestufen)
		{
			// Linear search over the entries built so far, so the work grows with rows times
			// entries; the first entry whose isGleich accepts the row takes it.
			WBPflegestufen lEintrag = lList.stream().filter(pEintrag -> pEintrag.isGleich(lPflegestufe)).findFirst().orElse(null);
			if (lEintrag == null)
			{
				lList.add(new WBPflegestufen(lPflegestufe));
			}
			else
			{
				lEintrag.add(lPflegestufe);
			}
		}
		// Order: Typ by database tag (a null Typ counts as 0), then Nummer as text with null last,
		// so "10" sorts before "2", then current before old, since reverseOrder puts true first.
		lList.sort(Comparator.comparing((WBPflegestufen pStufe) -> pStufe.getTyp() == null ? 0L : pStufe.getTyp().getDatabaseTag())
				.thenComparing(WBPflegestufen::getNummer, Comparator.nullsLast(Comparator.naturalOrder()))
				.thenComparing(WBPflegestufen::isAktuell, Comparator.reverseOrder()));
		// Appended after sorting, so the Keine entry is always last.
		if (iMitKeine)
		{
			lList.add(WBPflegestufen.createKeine());
		}
		return lList;
	}
}
