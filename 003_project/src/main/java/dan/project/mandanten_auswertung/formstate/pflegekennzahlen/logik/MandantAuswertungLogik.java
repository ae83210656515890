package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Entlassungsgrund;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.WhereBedingung;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Eine Kachel der Pflegekennzahlen: ihr Wert je Mandant. Bewohner sind die mit einem Aufenthalt
 * (nicht storniert, keine Bewerbung) in einer der ausgewaehlten Pflegearten des Mandanten.
 */
public abstract class MandantAuswertungLogik
{
	/** Was eine Kachel fuer einen Mandanten auswertet */
	public static class Kontext
	{
		private final DanConnection iDanConnection;
		private final Mandant iMandant;
		private final ArrayList<Pflegeart> iPflegearten;
		private final DanDate iStichtag;

		/** @param pStichtag die Kacheln zaehlen an diesem Tag bzw. in den 30 Tagen bis zu ihm */
		public Kontext(DanConnection pDanConnection, Mandant pMandant, ArrayList<Pflegeart> pPflegearten, DanDate pStichtag)
		{
			iDanConnection = pDanConnection;
			iMandant = pMandant;
			iPflegearten = pPflegearten;
			iStichtag = pStichtag;
		}

		public DanConnection getDanConnection()
		{
			return iDanConnection;
		}

		public Mandant getMandant()
		{
			return iMandant;
		}

		public DanDate getStichtag()
		{
			return iStichtag;
		}

		/** Beginn der 30 Tage bis zum Stichtag */
		public DanDate getZeitraumVon()
		{
			// Going back 29 days plus the Stichtag itself gives 30 days. For example, a Stichtag
			// on the 30th gives the 1st at 00:00.
			return iStichtag.getPreviousDay(29).getStartOfDay();
		}
	}

	private final long iID;
	private final long iSortNr;
	private final String iBezeichnung;

	protected MandantAuswertungLogik(long pID, long pSortNr, String pBezeichnung)
	{
		iID = pID;
		iSortNr = pSortNr;
		iBezeichnung = pBezeichnung;
	}

	public long getID()
	{
		return iID;
	}

	public long getSortNr()
	{
		return iSortNr;
	}

	public String getBezeichnung()
	{
		return iBezeichnung;
	}

	/** Der Wert der Kachel fuer den Mandanten des Kontexts */
	public abstract Number berechne(Kontext pKontext) throws Exception;

	/** Je Bewohner (ID) sein Aufenthalt, der am Tag pTag galt */
	protected static LinkedHashMap<Long, Aufnahmehistorie> getAufenthalte(Kontext pKontext, DanDate pTag) throws Exception
	{
		// A single day is the range [pTag, pTag].
		return getAufenthalte(pKontext, pTag, pTag);
	}

	/** Je Bewohner (ID) sein letzter Aufenthalt, der in [pVon, pBis] galt */
	protected static LinkedHashMap<Long, Aufnahmehistorie> getAufenthalte(Kontext pKontext, DanDate pVon, DanDate pBis) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Aufnahmehistorie.class);
		new WhereBedingung().add("AUHI_MAND_ID = ?", pKontext.iMandant.getId()).add(Aufnahmehistorie.AUHI_STORNIERT_KZ + " = ?", Boolean.FALSE)
				.add(Aufnahmehistorie.AUHI_BEWERBER_KZ + " = ?", Boolean.FALSE).addIn(Aufnahmehistorie.AUHI_PFLA_ID, pKontext.iPflegearten)
				.addZeitraum(Aufnahmehistorie.AUHI_GUELTIG_VON, Aufnahmehistorie.AUHI_GUELTIG_BIS, pVon, pBis).setzeIn(lQuery);
		// Rows arrive oldest first. The put below overwrites earlier stays of the same resident,
		// so the latest valid stay wins. Key order follows each resident's first stay.
		lQuery.setOrderByClause(" ORDER BY " + Aufnahmehistorie.AUHI_GUELTIG_VON);
		LinkedHashMap<Long, Aufnahmehistorie> lMap = new LinkedHashMap<Long, Aufnahmehistorie>();
		for (Object lAufenthalt : lQuery.executeQuery(pKontext.iDanConnection))
		{
			Aufnahmehistorie lHistorie = (Aufnahmehistorie) lAufenthalt;
			lMap.put(lHistorie.getBewohner().getId(), lHistorie);
		}
		return lMap;
	}

	/** Die Bewohner aus pBewohnerIds, zu denen pClass eine Zeile hat (Spalte pBewohnerSpalte), die pWhere erfuellt */
	protected static HashSet<Long> getBewohnerMit(Kontext pKontext, Class<? extends BusinessObject> pClass, String pBewohnerSpalte,
			Collection<Long> pBewohnerIds, String pWhere, Object... pWerte) throws Exception
	{
		HashSet<Long> lIds = new HashSet<Long>();
		// An empty ID list returns an empty set without querying.
		if (pBewohnerIds.isEmpty())
		{
			return lIds;
		}
		QueryDefinition lQuery = new QueryDefinition(pClass);
		WhereBedingung lWhere = new WhereBedingung().addIn(pBewohnerSpalte, pBewohnerIds);
		if (pWhere != null)
		{
			// pWerte fill the ? placeholders of pWhere in order.
			lWhere.add(pWhere, pWerte);
		}
		lWhere.setzeIn(lQuery);
		for (Object lZeile : lQuery.executeQuery(pKontext.iDanConnection))
		{
			lIds.add(((BusinessObject) ((BusinessObject) lZeile).getValue(pBewohnerSpalte)).getId());
		}
		return lIds;
	}

	/**
	 * Zaehlt die Bewohner am Tag pTag, die seit mindestens pMindestTage aufgenommen sind (und, mit
	 * pNurBewohner, zu diesen gehoeren) und keine Zeile von pClass haben, deren Datum (pDatumSpalte) bis
	 * pTag reicht und - mit pTageZurueck &gt; 0 - in diesen Tagen vor pTag, mit pSeitEinzug nicht vor
	 * ihrem Einzug liegt.
	 */
	protected static int zaehleOhne(Kontext pKontext, DanDate pTag, Collection<Long> pNurBewohner, int pMindestTage, boolean pSeitEinzug,
			int pTageZurueck, Class<? extends BusinessObject> pClass, String pBewohnerSpalte, String pDatumSpalte, String pWhere, Object... pWerte)
			throws Exception
	{
		// Stays that began after this point are too recent. With pMindestTage 14 and pTag on the
		// 15th, the latest move-in still counted is on the 1st. With 0, any stay up to the end of
		// pTag counts.
		DanDate lSpaetesterEinzug = pTag.getPreviousDay(pMindestTage).getEndOfDay();
		LinkedHashMap<Long, Aufnahmehistorie> lAufenthalte = getAufenthalte(pKontext, pTag);
		lAufenthalte.values().removeIf(pAufenthalt -> pAufenthalt.getGueltigVon().isGreaterThan(lSpaetesterEinzug)
				|| pNurBewohner != null && !pNurBewohner.contains(pAufenthalt.getBewohner().getId()));
		// Without residents there is nothing to query and the count is 0.
		if (lAufenthalte.isEmpty())
		{
			return 0;
		}
		QueryDefinition lQuery = new QueryDefinition(pClass);
		// Only rows up to the end of pTag count, so later entries do not hide a missing one.
		WhereBedingung lWhere = new WhereBedingung().addIn(pBewohnerSpalte, lAufenthalte.keySet()).add(pDatumSpalte + " <= ?", pTag.getEndOfDay());
		if (pWhere != null)
		{
			lWhere.add(pWhere, pWerte);
		}
		lWhere.setzeIn(lQuery);
		HashMap<Long, DanDate> lLetzteJeBewohner = new HashMap<Long, DanDate>();
		for (Object lZeile : lQuery.executeQuery(pKontext.iDanConnection))
		{
			BusinessObject lObjekt = (BusinessObject) lZeile;
			DanDate lDatum = (DanDate) lObjekt.getValue(pDatumSpalte);
			// Keeps each resident's latest date, independent of row order.
			lLetzteJeBewohner.merge(((BusinessObject) lObjekt.getValue(pBewohnerSpalte)).getId(), lDatum, DanDate::getMaximum);
		}
		int lAnzahl = 0;
		for (Aufnahmehistorie lAufenthalt : lAufenthalte.values())
		{
			DanDate lLetzte = lLetzteJeBewohner.get(lAufenthalt.getBewohner().getId());
			// With pTageZurueck 7, this window starts at 00:00 six days before pTag, so it is 7
			// days including pTag. With 0 there is no lower bound from the window.
			DanDate lAb = pTageZurueck > 0 ? pTag.getPreviousDay(pTageZurueck - 1).getStartOfDay() : null;
			if (pSeitEinzug)
			{
				lAb = DanDate.getMaximum(lAb, lAufenthalt.getGueltigVon().getStartOfDay());
			}
			// A resident counts when there is no row at all, or when the latest row lies before
			// the lower bound. Without a bound, any row up to pTag is enough.
			if (lLetzte == null || lAb != null && lLetzte.isSmallerThan(lAb))
			{
				lAnzahl++;
			}
		}
		return lAnzahl;
	}

	/** Die Aufenthalte, die mit einer Entlassung (Entlassungsgrund) in den 30 Tagen bis zum Stichtag endeten */
	protected static ArrayList<Aufnahmehistorie> getEntlassungen(Kontext pKontext) throws Exception
	{
		// The join is on the Entlassungsgrund of the stay. The date filter uses the end of the
		// stay (GUELTIG_BIS) within the 30 days up to the end of the Stichtag.
		QueryDefinition lQuery = new QueryDefinition(Aufnahmehistorie.class);
		lQuery.addJoinQuery(Aufnahmehistorie.AUHI_ENGR_ID, new QueryDefinition(Entlassungsgrund.class), true);
		new WhereBedingung().add("AUHI_MAND_ID = ?", pKontext.iMandant.getId()).add(Aufnahmehistorie.AUHI_STORNIERT_KZ + " = ?", Boolean.FALSE)
				.add(Aufnahmehistorie.AUHI_BEWERBER_KZ + " = ?", Boolean.FALSE).addIn(Aufnahmehistorie.AUHI_PFLA_ID, pKontext.iPflegearten)
				.add(Aufnahmehistorie.AUHI_GUELTIG_BIS + " >= ?", pKontext.getZeitraumVon())
				.add(Aufnahmehistorie.AUHI_GUELTIG_BIS + " <= ?", pKontext.iStichtag.getEndOfDay()).setzeIn(lQuery);
		return lQuery.executeQuery(pKontext.iDanConnection);
	}
}
