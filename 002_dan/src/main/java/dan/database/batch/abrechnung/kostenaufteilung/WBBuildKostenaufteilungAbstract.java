package dan.database.batch.abrechnung.kostenaufteilung;

import dan.database.batch.abrechnung.LeistungsplanungsCache;
import dan.stammdaten.businessObjects.Budget;
import dan.stammdaten.businessObjects.BudgetAnspruch;
import dan.stammdaten.businessObjects.KostenaufteilungLeistung;
import dan.stammdaten.businessObjects.KostenaufteilungStationaer;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.RechnungsempfaengerHistorie;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.bereiche.BereichHandler;
import dan.util.bereiche.BereichHandler.Bereich;
import dan.util.bereiche.BereichHandler.WBBereich;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeSet;

/**
 * Bildet fuer einen Zeitraum automatisch Zeilen der Kostenaufteilung eines Bewohners (wer welchen Anteil welcher
 * Leistungen traegt); die Unterklassen bilden die Zeilen einer Art von Kostentraeger.
 */
public abstract class WBBuildKostenaufteilungAbstract
{
	protected final LeistungsplanungsCache iLeistungsplanungsCache;
	protected final Bereich<DanDate> iBereich;
	protected final Long iSortierNr;
	protected final PflegeartTyp iPflegeartTyp;

	/**
	 * All helpers compare by day without time, and the changer steps one day at a time.
	 */
	protected final BereichHandler<DanDate> iBereichHandler = new BereichHandler<>();
	protected final BereichHandler.WBBereicheComparatorDanDateOhneZeit iComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
	protected final BereichHandler.WBBereicheChangerDanDateTag iChanger = new BereichHandler.WBBereicheChangerDanDateTag();
	protected final BereichHandler.WBBereicheMergeHandlerDefault<DanDate> iMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<>();

	/**
	 * @param pBereich der Zeitraum, fuer den die Zeilen gebildet werden
	 * @param pSortierNr Reihenfolge, in der die Zeilen bei der Aufteilung angewandt werden
	 * @param pPflegeartTyp die Art der Pflege, deren Positionen aufgeteilt werden
	 */
	protected WBBuildKostenaufteilungAbstract(LeistungsplanungsCache pLeistungsplanungsCache, Bereich<DanDate> pBereich, Long pSortierNr, PflegeartTyp pPflegeartTyp)
	{
		iLeistungsplanungsCache = pLeistungsplanungsCache;
		iBereich = pBereich;
		iSortierNr = pSortierNr;
		iPflegeartTyp = pPflegeartTyp;
	}

	/** Bildet die Zeilen fuer pBereich in pReturnList; pKostenaufteilungsBereiche sind die Zeitraeume mit Aufteilung */
	protected abstract void buildZeilen(ArrayList<KostenaufteilungStationaer> pReturnList, Bereich<DanDate> pBereich,
			ArrayList<Bereich<DanDate>> pKostenaufteilungsBereiche) throws Exception;

	/**
	 * Bildet die Zeile(n) fuer pBereich zur Beziehung pBeziehung (kann fehlen) in pReturnList; pReturnListComplete
	 * sind alle schon gebildeten Zeilen.
	 */
	protected abstract KostenaufteilungStationaer buildKostenaufteilung(Bereich<DanDate> pBereich, KostentraegerBeziehung pBeziehung,
			ArrayList<KostenaufteilungStationaer> pReturnList, ArrayList<KostenaufteilungStationaer> pReturnListComplete) throws Exception;

	/** Die Leistungstypen der Zeilen dieses Kostentraegers */
	protected abstract ArrayList<Leistungstyp> getLeistungstypen();

	/** Die Ansprueche des Bewohners auf Budgets mit dem Kennzeichen, je Budget die Zeitraeume in pBereich */
	protected BudgetZeitraeume getBudgetZeitraeume(BudgetKennzeichen pKennzeichen, Bereich<DanDate> pBereich) throws Exception
	{
		BudgetZeitraeume lZeitraeume = new BudgetZeitraeume();
		for (BudgetAnspruch lAnspruch : BudgetAnspruch.queryAnsprueche(iLeistungsplanungsCache.getBewohner(), pBereich.getVon(), pBereich.getBis()))
		{
			if (pKennzeichen.equals(lAnspruch.getBudget().getKennzeichen()))
			{
				ArrayList<Bereich<DanDate>> lAnspruch1 = new ArrayList<>();
				lAnspruch1.add(new WBBereich<>(lAnspruch.getGueltigVon(), lAnspruch.getGueltigBis()));
				// The claim is cut to pBereich. A claim with no days there leaves no entry, so
				// budgets without days never appear in the map.
				ArrayList<Bereich<DanDate>> lImBereich = iBereichHandler.getLogicalAND(lAnspruch1, liste(pBereich), iComparator, iChanger, iMergeHandler);
				if (!lImBereich.isEmpty())
				{
					// Several claims on one budget append their pieces to the same list.
					// Overlapping pieces are not merged here.
					lZeitraeume.iMainBudgetMap.computeIfAbsent(lAnspruch.getBudget(), pBudget -> new ArrayList<>()).addAll(lImBereich);
				}
			}
		}
		return lZeitraeume;
	}

	/** Die Zeitraeume von pBereiche, soweit sie im Zeitraum dieses Aufbaus liegen */
	protected ArrayList<Bereich<DanDate>> filterAlleInnerhalbZeitraum(ArrayList<Bereich<DanDate>> pBereiche)
	{
		// The list is sorted before the intersection.
		return iBereichHandler.getLogicalAND(iBereichHandler.sort(pBereiche, iComparator), liste(iBereich), iComparator, iChanger, iMergeHandler);
	}

	/** Die Selbstzahler (Rechnungsempfaenger laut Historie, sonst der Bewohner) mit ihren Zeitraeumen in pBereich */
	protected HashMap<Person, ArrayList<Bereich<DanDate>>> getSelbstzahlerBereiche(Bereich<DanDate> pBereich) throws Exception
	{
		// Keeps the order of the Historien. The Bewohner is added last unless he already appears
		// as a Rechnungsempfaenger.
		LinkedHashMap<Person, ArrayList<Bereich<DanDate>>> lMap = new LinkedHashMap<>();
		ArrayList<Bereich<DanDate>> lBelegt = new ArrayList<>();
		for (RechnungsempfaengerHistorie lHistorie : iLeistungsplanungsCache.querySelbstzahleHistorien(pBereich))
		{
			// Each Historie is cut to pBereich. A person with several Historien collects all of
			// their pieces.
			ArrayList<Bereich<DanDate>> lTeil = iBereichHandler.getLogicalAND(liste(new WBBereich<>(lHistorie.getGueltigVon(), lHistorie.getGueltigBis())), liste(pBereich),
					iComparator, iChanger, iMergeHandler);
			lMap.computeIfAbsent(lHistorie.getRechnungsempfaenger(), pPerson -> new ArrayList<>()).addAll(lTeil);
			lBelegt.addAll(lTeil);
		}
		// Overlaps are merged first so the gaps come out right. Days covered by no Historie go to
		// the Bewohner.
		ArrayList<Bereich<DanDate>> lRest = iBereichHandler.sucheLeereBereiche(pBereich.getVon(), pBereich.getBis(),
				iBereichHandler.zusammenfuegenAlleZeitueberlappungen(iBereichHandler.sort(lBelegt, iComparator), iComparator, iChanger, iMergeHandler), iComparator,
				iChanger, iMergeHandler);
		if (!lRest.isEmpty())
		{
			lMap.computeIfAbsent(iLeistungsplanungsCache.getBewohner(), pPerson -> new ArrayList<>()).addAll(lRest);
		}
		return lMap;
	}

	/** Eine neue Zeile fuer den Empfaenger im Zeitraum (ohne Anteil: er traegt den Rest) */
	protected KostenaufteilungStationaer createKostenaufteilungsZeile(Bereich<DanDate> pBereich, Person pEmpfaenger, KostentraegerArt pArt)
	{
		// No share or maximum is set, so this row bears whatever the earlier rows leave.
		KostenaufteilungStationaer lZeile = new KostenaufteilungStationaer();
		lZeile.setValue(KostenaufteilungStationaer.KOAS_PERSCLIENT_ID, iLeistungsplanungsCache.getBewohner());
		lZeile.setValue(KostenaufteilungStationaer.KOAS_PERSEMPF_ID, pEmpfaenger);
		lZeile.setValue(KostenaufteilungStationaer.KOAS_KOSTENTRAEGER, pArt);
		lZeile.setValue(KostenaufteilungStationaer.KOAS_GUELTIG_VON, pBereich.getVon());
		lZeile.setValue(KostenaufteilungStationaer.KOAS_GUELTIG_BIS, pBereich.getBis());
		lZeile.setSortierNr(iSortierNr);
		return lZeile;
	}

	/** Traegt die Leistungstypen als Leistungen der Zeile ein */
	protected void addLeistungstypen(KostenaufteilungStationaer pZeile, ArrayList<Leistungstyp> pTypen)
	{
		for (Leistungstyp lTyp : pTypen)
		{
			KostenaufteilungLeistung lLeistung = new KostenaufteilungLeistung();
			lLeistung.setValue(KostenaufteilungLeistung.KOAL_PERSCLIENT_ID, iLeistungsplanungsCache.getBewohner());
			lLeistung.setValue(KostenaufteilungLeistung.KOAL_LEISTUNGSTYP, lTyp);
			pZeile.addLeistung(lLeistung);
		}
	}

	/** pBereich, geteilt an allen Grenzen der schon gebildeten Zeilen pZeilen, die ihn beruehren */
	protected ArrayList<Bereich<DanDate>> buildKostenaufteilungsBereiche(ArrayList<KostenaufteilungStationaer> pZeilen, Bereich<DanDate> pBereich)
	{
		TreeSet<DanDate> lAnfaenge = new TreeSet<>();
		// The start of pBereich is always a boundary. Time is removed so boundaries compare by
		// day.
		lAnfaenge.add(pBereich.getVon().getDatumOhneZeit());
		for (KostenaufteilungStationaer lZeile : pZeilen)
		{
			// Rows that do not touch pBereich add no boundaries.
			if (iBereichHandler.getLogicalAND(liste(lZeile), liste(pBereich), iComparator, iChanger, iMergeHandler).isEmpty())
				continue;
			// A row start inside pBereich opens a new piece. Example: a Bereich from day 1 to day
			// 31 and a row from day 10 to day 20 give boundaries 1, 10 and 21, so the pieces are 1
			// to 9, 10 to 20 and 21 to 31.
			if (lZeile.getVon() != null && lZeile.getVon().getDatumOhneZeit().isGreaterThan(pBereich.getVon()))
				lAnfaenge.add(lZeile.getVon().getDatumOhneZeit());
			// When pBereich is open-ended, the end of every touching row opens a piece on the
			// following day.
			if (lZeile.getBis() != null && (pBereich.getBis() == null || lZeile.getBis().isSmallerThan(pBereich.getBis())))
				lAnfaenge.add(lZeile.getBis().getDatumOhneZeit().getNextDay());
		}
		ArrayList<Bereich<DanDate>> lTeile = new ArrayList<>();
		DanDate[] lGrenzen = lAnfaenge.toArray(new DanDate[0]);
		for (int i = 0; i < lGrenzen.length; i++)
		{
			// Each piece ends the day before the next boundary. The last piece ends with pBereich
			// and is open if pBereich is.
			DanDate lBis = i + 1 < lGrenzen.length ? lGrenzen[i + 1].getPreviousDay() : pBereich.getBis();
			lTeile.add(new WBBereich<>(lGrenzen[i], lBis));
		}
		return lTeile;
	}

	/**
	 * Bildet fuer die Zeitraeume pBereiche (soweit sie in pKostenaufteilungsBereiche liegen) die Zeilen zur Beziehung
	 * pBeziehung in pReturnList; pAndereZeilen sind weitere schon gebildete Zeilen.
	 */
	protected void addKostenaufteilungFuerBereiche(ArrayList<Bereich<DanDate>> pKostenaufteilungsBereiche, ArrayList<KostenaufteilungStationaer> pAndereZeilen,
			ArrayList<Bereich<DanDate>> pBereiche, KostentraegerBeziehung pBeziehung, ArrayList<KostenaufteilungStationaer> pReturnList) throws Exception
	{
		// Only the parts of pBereiche that fall inside the split pieces are processed.
		ArrayList<Bereich<DanDate>> lBereiche = iBereichHandler.getLogicalAND(iBereichHandler.sort(pBereiche, iComparator),
				iBereichHandler.sort(pKostenaufteilungsBereiche, iComparator), iComparator, iChanger, iMergeHandler);
		for (Bereich<DanDate> lBereich : lBereiche)
		{
			// A fresh list is built for each piece, so rows added for earlier pieces are visible
			// to later ones.
			ArrayList<KostenaufteilungStationaer> lAlle = new ArrayList<>(pReturnList);
			lAlle.addAll(pAndereZeilen);
			buildKostenaufteilung(lBereich, pBeziehung, pReturnList, lAlle);
		}
	}

	protected static ArrayList<Bereich<DanDate>> liste(Bereich<DanDate> pBereich)
	{
		ArrayList<Bereich<DanDate>> lListe = new ArrayList<>();
		lListe.add(pBereich);
		return lListe;
	}

	/** Die Zeitraeume der Budget-Ansprueche je Budget */
	public static class BudgetZeitraeume
	{
		/**
		 * Keeps the budgets in the order their claims were returned.
		 */
		private final LinkedHashMap<Budget, ArrayList<Bereich<DanDate>>> iMainBudgetMap = new LinkedHashMap<>();

		/** Je Budget die Zeitraeume mit Anspruch; null, wenn es keinen Anspruch gibt */
		public HashMap<Budget, ArrayList<Bereich<DanDate>>> getMainBudgetMap()
		{
			// Returns null instead of an empty map, so callers must check for null.
			return iMainBudgetMap.isEmpty() ? null : iMainBudgetMap;
		}
	}
}
