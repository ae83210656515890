/*
 * Loads the Pflegeart rows of the given Mandanten and keeps those whose PflegeartTyp is switched
 * on by the four flags. It groups them by exact Bezeichnung into WBPflegearten entries and sorts
 * the entries by name, ignoring case, with a null name last. The flags are fixed at construction,
 * so one handler applies the same filter on every call. A null connection means the application's
 * connection is fetched on each call.
 */
package dan.project.mandanten_auswertung.formstate.allgemein.util;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.util.PflegeartTyp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;

/** Baut die Pflegearten der Mandantenauswertung: die Pflegearten der Mandanten, nach Bezeichnung zusammengefasst. */
public class WBMandantenAuswertungPflegeartenHandler
{
	private final DanConnection iDanConnection;
	private final boolean iMitVollstationaer;
	private final boolean iMitKurzzeit;
	private final boolean iMitTagespflege;
	private final boolean iMitAmbulant;

	/**
	 * @param pDanConnection null: die Verbindung der Anwendung
	 * @param pMitVollstationaer vollstationaere Pflegearten
	 * @param pMitKurzzeit Kurzzeit- und Verhinderungspflege
	 * @param pMitTagespflege Tagespflege
	 * @param pMitAmbulant haeusliche Pflege und Pflegearten ohne Art
	 */
	public WBMandantenAuswertungPflegeartenHandler(DanConnection pDanConnection, boolean pMitVollstationaer, boolean pMitKurzzeit, boolean pMitTagespflege,
			boolean pMitAmbulant)
	{
		iDanConnection = pDanConnection;
		iMitVollstationaer = pMitVollstationaer;
		iMitKurzzeit = pMitKurzzeit;
		iMitTagespflege = pMitTagespflege;
		iMitAmbulant = pMitAmbulant;
	}

	/** Die Pflegearten der Mandanten pMandanten, nach Bezeichnung sortiert */
	public ArrayList<WBPflegearten> buildPflegeartenList(ArrayList<Mandant> pMandanten) throws Exception
	{
		ArrayList<Long> lMandantIds = new ArrayList<Long>();
		for (Mandant lMandant : pMandanten)
		{
			lMandantIds.add(lMandant.getId());
		}
		QueryDefinition lQuery = new QueryDefinition(Pflegeart.class);
		// A null iDanConnection falls back to BusinessObjectUtil.getDanConnection(); the query is
		// given the table's Mandant column and the collected id list.
		ArrayList<Pflegeart> lPflegearten = lQuery.executeQuery(iDanConnection != null ? iDanConnection : BusinessObjectUtil.getDanConnection(),
				lQuery.getTableDescription().getMandantColumn(), lMandantIds);

		LinkedHashMap<String, WBPflegearten> lMap = new LinkedHashMap<String, WBPflegearten>();
		for (Pflegeart lPflegeart : lPflegearten)
		{
			if (isGewuenscht(lPflegeart.getTyp()))
			{
				// computeIfAbsent passes the Bezeichnung to the WBPflegearten constructor the
				// first time a name appears; e.g. "Tagespflege" at two Mandanten gives one entry
				// holding two rows. Matching is exact, so "tagespflege" would form its own entry.
				lMap.computeIfAbsent(lPflegeart.getBezeichnung(), WBPflegearten::new).getPflegeartenList().add(lPflegeart);
			}
		}
		ArrayList<WBPflegearten> lList = new ArrayList<WBPflegearten>(lMap.values());
		// List.sort is stable, so names that are equal ignoring case keep the order in which the
		// query returned them.
		lList.sort(Comparator.comparing(WBPflegearten::getBezeichnung, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
		return lList;
	}

	private boolean isGewuenscht(PflegeartTyp pTyp)
	{
		// Checked before the switch, because a switch on a null enum throws NullPointerException;
		// rows without a type count as ambulant.
		if (pTyp == null || pTyp == PflegeartTyp.HAEUSLICHE_PFLEGE)
		{
			return iMitAmbulant;
		}
		switch (pTyp)
		{
			case VOLLSTATIONAEREPFLEGE:
				return iMitVollstationaer;
			case TAGESPFLEGE:
				return iMitTagespflege;
			// Every type not matched above, not only Kurzzeit, follows iMitKurzzeit.
			default:
				return iMitKurzzeit;
		}
	}
}
