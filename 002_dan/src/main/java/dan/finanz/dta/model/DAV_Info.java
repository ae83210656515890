package dan.finanz.dta.model;

import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.DTA_Kostentraeger;
import dan.stammdaten.businessObjects.Papierannahmestelle;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.util.DTA_AlternativePapierstelleKostentraeger;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** Die Eintraege der Kostentraegerdatei (DAV) zu einem Institutionskennzeichen eines Kostentraegers. */
public class DAV_Info
{
	private final ArrayList<DTA_Kostentraeger> iEintraege;

	protected DAV_Info(ArrayList<DTA_Kostentraeger> pEintraege)
	{
		iEintraege = pEintraege;
	}

	/**
	 * Die DAV-Informationen des Kostentraegers pEmpfaenger fuer den Abrechnungscode pAbrechnungscode (Eintraege ohne
	 * Abrechnungscode gelten fuer alle); hat er mehrere Institutionskennzeichen, eine Sammlung je Kennzeichen.
	 */
	public static DAV_Info queryDAVInfo(Person pEmpfaenger, String pAbrechnungscode) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(DTA_Kostentraeger.class);
		// A null code is sent as "", so in that case only entries without an Abrechnungscode
		// match.
		lQuery.setWhereClause(DTA_Kostentraeger.DTAK_PERS_ID + " = ? AND (" + DTA_Kostentraeger.DTAK_ABRECHNUNGSCODE + " IS NULL OR "
				+ DTA_Kostentraeger.DTAK_ABRECHNUNGSCODE + " = ?)", pEmpfaenger.getId(), pAbrechnungscode == null ? "" : pAbrechnungscode);
		// Sorting by IK makes the map below keep the IKs in sorted order.
		lQuery.setOrderByClause(" ORDER BY " + DTA_Kostentraeger.DTAK_IK + ", " + DTA_Kostentraeger.DTAK_VERKNUEPFUNG);
		ArrayList<DTA_Kostentraeger> lEintraege = lQuery.executeQuery();

		LinkedHashMap<String, ArrayList<DTA_Kostentraeger>> lJeIK = new LinkedHashMap<>();
		for (DTA_Kostentraeger lEintrag : lEintraege)
		{
			lJeIK.computeIfAbsent(lEintrag.getIK(), pIK -> new ArrayList<>()).add(lEintrag);
		}
		ArrayList<DAV_Info> lInfos = new ArrayList<>();
		for (String lIK : lJeIK.keySet())
		{
			ArrayList<DTA_Kostentraeger> lListe = lJeIK.get(lIK);
			// The fallback is used only when the file has no "09" entry for this IK. Of several
			// stored stations, the first is taken.
			if (lListe.stream().noneMatch(pEintrag -> "09".equals(pEintrag.getVerknuepfung())))
			{
				// ohne Papierannahmestelle in der Kostentraegerdatei gilt eine von Hand hinterlegte
				QueryDefinition lPapier = new QueryDefinition(Papierannahmestelle.class);
				lPapier.setWhereClause(Papierannahmestelle.PAAN_IK + " = ?", lIK);
				ArrayList<Papierannahmestelle> lStellen = lPapier.executeQuery();
				if (!lStellen.isEmpty())
					lListe.add(new DTA_AlternativePapierstelleKostentraeger(lStellen.get(0)));
			}
			lInfos.add(new DAV_Info(lListe));
		}
		// One IK gives a plain DAV_Info. None or several give a DAV_Info_Sammel, which callers
		// have to unwrap.
		return lInfos.size() == 1 ? lInfos.get(0) : new DAV_Info_Sammel(lInfos);
	}

	/** Der Eintrag mit der Art der Verknuepfung pArt (z.B. "09" Papierannahmestelle), sonst null */
	public DTA_Kostentraeger getKostentraeger(String pArt)
	{
		// The first match in list order wins. Entries with a null Verknuepfung never match, and
		// pArt must not be null.
		for (DTA_Kostentraeger lEintrag : iEintraege)
		{
			if (pArt.equals(lEintrag.getVerknuepfung()))
				return lEintrag;
		}
		return null;
	}
}
