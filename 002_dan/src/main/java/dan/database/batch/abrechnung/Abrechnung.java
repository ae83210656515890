/*
 * For each resident in the run settings, plans the billable positions month by month and checks
 * each position against the selection. Positions without a recipient are assigned one here. Those
 * positions are then compared with earlier invoices that have not been cancelled, grouped by
 * recipient and payer type. The comparison removes positions that are already billed the same way
 * from the Soll list and returns the earlier invoices to cancel. Only after that step are the
 * remaining positions grouped into new invoices and their totals and taxes calculated.
 * Cancellations, new invoices and the optional removal of check periods are then passed to
 * TransactionHandler.save for each resident. Results and messages build up across residents, and
 * the two caches are shared by all residents of the run.
 */
package dan.database.batch.abrechnung;

import dan.database.DanConnection;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.database.batch.abrechnung.budget.WBBudgetCache;
import dan.database.implementation.DanResultSet;
import dan.finanz.abrechnung.AbrechnungData;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.KostenaufteilungStationaer;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsAbwesenheit;
import dan.stammdaten.businessObjects.RechnungsInformation;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsPruefZeitraum;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.VerwahrgeldBeziehung;
import dan.stammdaten.businessObjects.VerwahrgeldkassePosition;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.stammdaten.businessObjects.util.SeparateRechnung43cSGBXIproKasse;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Money;
import dan.util.RechnungArt;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Der Abrechnungslauf (Korrekturabrechnung): je Bewohner und Monat plant die Leistungsplanung die Positionen (Soll);
 * sie werden mit den schon gestellten Rechnungen (Ist) je Empfaenger und Kostentraegerart verglichen. Stimmen sie
 * ueberein, bleibt es dabei; sonst werden die bisherigen Rechnungen storniert und die Positionen neu berechnet. Die
 * neuen Rechnungen (mit Steuern und Abwesenheiten) werden je Bewohner in einer Transaktion gespeichert.
 */
public class Abrechnung
{
	/**
	 * Holds the message templates; placeholders such as <bewohner> or <datum> are filled with
	 * String.replace.
	 */
	private final ResourceBundle iResources = ResourceBundle.getBundle("dan.resources.abrechnung");
	private final AbrechnungData iData;
	private final DanConnection iDanConnection;
	private final AbrechnungsCache iCache;
	/**
	 * Shared by every Leistungsplanung of the run and by getRechnungsKey, which looks up each
	 * position's cost-split row here.
	 */
	private final WBBudgetCache iBudgetCache = new WBBudgetCache();
	/**
	 * Read once per run. isSeparate43c uses it to decide whether the separate-invoice rule comes
	 * from the care insurer relationship or from the run settings.
	 */
	private final boolean iSeparate43cLautKasse = new SeparateRechnung43cSGBXIproKasse().isSeparateRechnung43cSGBXIproKasse();
	/**
	 * Collects messages from all residents, including the per-resident exception messages from
	 * fuehreDurch.
	 */
	private final FehlermeldungenListe iFehlermeldungen = new FehlermeldungenListe();
	/**
	 * Filled only after a resident's save call has returned without an exception.
	 */
	private final ArrayList<Rechnung> iRechnungen = new ArrayList<>();
	private final ArrayList<Rechnung> iStornierteRechnungen = new ArrayList<>();

	public Abrechnung(AbrechnungData pData, DanConnection pDanConnection)
	{
		iData = pData;
		iDanConnection = pDanConnection;
		// Passed on to every LeistungsplanungsCache and Leistungsplanung, so its lookups are
		// shared across residents and months.
		iCache = new AbrechnungsCache(pDanConnection, false);
	}

	/** Die im Lauf gestellten Rechnungen */
	public ArrayList<Rechnung> getRechnungen()
	{
		// Returns the live list; callers see later additions and can change it.
		return iRechnungen;
	}

	/** Die im Lauf stornierten bisherigen Rechnungen */
	public ArrayList<Rechnung> getStornierteRechnungen()
	{
		return iStornierteRechnungen;
	}

	/** Die Fehler und Hinweise des Laufs */
	public FehlermeldungenListe getFehlermeldungen()
	{
		return iFehlermeldungen;
	}

	/** Die neuen Rechnungen mit Positionen, die einzeln nachzuweisen sind (fuer den Druck der Leistungsnachweise) */
	public ArrayList<Rechnung> getRechnungenMitLeistungsnachweisen()
	{
		ArrayList<Rechnung> lListe = new ArrayList<>();
		for (Rechnung lRechnung : iRechnungen)
		{
			// A single position that needs individual proof is enough to include the invoice.
			if (lRechnung.getRechnungsPositionen().stream().anyMatch(pPosition -> pPosition.getLeistung().isEinzelnachweis()))
				lListe.add(lRechnung);
		}
		return lListe;
	}

	/** Rechnet alle Bewohner der Angaben ab; ein Fehler bei einem Bewohner wird gemeldet, die anderen laufen weiter. */
	public void fuehreDurch() throws Exception
	{
		// Each resident is handled on its own. An exception ends only that resident, and residents
		// already saved keep their invoices.
		for (Bewohner lBewohner : iData.getBewohner())
		{
			try
			{
				abrechnen(lBewohner);
			}
			catch (Exception lEx)
			{
				// Message number 1 combines the template, with the resident's name filled in, and
				// the exception text.
				iFehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 1,
						iResources.getString("error.abrechnung.bewohner").replace("<bewohner>", lBewohner.toString()) + " " + lEx.getMessage(), lBewohner));
			}
		}
	}

	private void abrechnen(Bewohner pBewohner) throws Exception
	{
		// The run always ends at the end of the month of the chosen end date.
		DanDate lBis = iData.getAbrechnungBis().getMonatsende();
		DanDate lVon = getAbrechnungVon(pBewohner);
		ArrayList<RechnungsPosition> lSoll = new ArrayList<>();
		HashMap<String, ArrayList<RechnungsAbwesenheit>> lAbwesenheiten = new HashMap<>();
		ArrayList<KostentraegerBeziehung> lBeziehungen = new ArrayList<>();
		FehlermeldungenListe lMeldungen = new FehlermeldungenListe();

		// Walks through the months: the next month starts the day after the current month ends.
		// Example: start March 10, end May 31 gives three plannings, for March, April and May.
		for (DanDate lMonat = lVon.getMonatsanfang(); !lMonat.isGreaterThan(lBis); lMonat = lMonat.getMonatsende().getNextDay())
		{
			// Each month gets its own planning cache, limited to that calendar month.
			LeistungsplanungsCache lLeistungsplanungsCache = new LeistungsplanungsCache(pBewohner, false, lMonat, lMonat.getMonatsende(), iCache);
			Leistungsplanung lPlanung = new Leistungsplanung(pBewohner, false, lMonat, iData.getRechnungsDatum(), lLeistungsplanungsCache, iDanConnection, iCache,
					iData.getSollRechnungslaufIds(), iBudgetCache, false, false);
			// Planning messages are first kept locally. They reach the run list only after all
			// months have been planned, so an exception inside the loop drops them.
			lMeldungen.addAll(lPlanung.getFehlermeldungen());
			if (lPlanung.getKostentraegerBeziehungen() != null)
				lBeziehungen.addAll(lPlanung.getKostentraegerBeziehungen());
			for (RechnungsPosition lPosition : lPlanung.getPositionen())
			{
				if (isSoll(lPosition))
				{
					setzeGgfEmpfaenger(lPosition, lLeistungsplanungsCache, lPlanung, lMeldungen);
					lSoll.add(lPosition);
				}
			}
			// Keyed by the month-year string; bildeRechnungen looks the months up with the same
			// key.
			lAbwesenheiten.put(lMonat.toMonthYearString(), lPlanung.getAbwesenheitenOhneMinderungen());
		}
		iFehlermeldungen.addAll(lMeldungen);

		// Must run before bildeRechnungen. It removes from lSoll the positions that are already
		// billed the same way, and without this step they would be billed a second time.
		ArrayList<Rechnung> lStorno = vergleicheMitBisherigenRechnungen(pBewohner, lVon.getMonatsanfang(), lBis, lSoll);
		ArrayList<Rechnung> lNeu = bildeRechnungen(pBewohner, lSoll, lAbwesenheiten, lBeziehungen);
		// With nothing to cancel, nothing new and no check-period reset, no save call is made at
		// all.
		if (lStorno.isEmpty() && lNeu.isEmpty() && !iData.isPruefRuecksetzenErlaubt())
			return;

		// Order inside the save: cancel earlier invoices, store the new ones, then delete check
		// periods if that is allowed.
		TransactionHandler.save(() -> {
			for (Rechnung lRechnung : lStorno)
			{
				// The cancellation reason gets the run's invoice date. The invoice is then marked
				// for deletion and saved.
				lRechnung.setStornogrund(iResources.getString("storno.grund.korrektur").replace("<datum>", iData.getRechnungsDatum().toString()));
				lRechnung.setShouldBeDeleted(true);
				lRechnung.save(null);
			}
			for (Rechnung lRechnung : lNeu)
			{
				speichere(lRechnung);
			}
			if (iData.isPruefRuecksetzenErlaubt())
				loeschePruefzeitraeume(pBewohner, lBis);
			return null;
		}, iDanConnection);
		// Reached only if the save returned without an exception, so these lists hold only results
		// that were processed.
		iStornierteRechnungen.addAll(lStorno);
		iRechnungen.addAll(lNeu);
	}

	/**
	 * Ab wann der Bewohner abgerechnet wird: mit Automatik ab seinem fruehesten Pruefzeitraum (sonst nur der letzte
	 * Monat), sonst ab dem gewaehlten Beginn.
	 */
	private DanDate getAbrechnungVon(Bewohner pBewohner) throws Exception
	{
		// Here lBis is the start of the last month, not its end as in abrechnen.
		DanDate lBis = iData.getAbrechnungBis().getMonatsanfang();
		if (!iData.isAutomatik())
			return DanDate.getMinimum(iData.getAbrechnungVon().getMonatsanfang(), lBis);
		DanDate lVon = lBis;
		// Automatic mode: starts at the earliest check period that begins before the last month.
		// Without such a period, only the last month is billed.
		for (RechnungsPruefZeitraum lZeitraum : queryPruefzeitraeume(pBewohner, iData.getAbrechnungBis().getMonatsende()))
		{
			// Periods without a start date are ignored. Example: periods starting Feb 15 and Mar 3
			// with end May give Feb 1.
			if (lZeitraum.getGueltigVon() != null && lZeitraum.getGueltigVon().isSmallerThan(lVon))
				lVon = lZeitraum.getGueltigVon().getMonatsanfang();
		}
		return lVon;
	}

	private ArrayList<RechnungsPruefZeitraum> queryPruefzeitraeume(Bewohner pBewohner, DanDate pBis) throws Exception
	{
		dan.database.QueryDefinition lQuery = new dan.database.QueryDefinition(RechnungsPruefZeitraum.class);
		// Compares with the end of the day, so a period that starts on the last day is still
		// included.
		lQuery.setWhereClause(RechnungsPruefZeitraum.REPZ_PERSCLIENT_ID + " = ? AND " + RechnungsPruefZeitraum.REPZ_GUELTIG_VON + " <= ?", pBewohner.getId(),
				pBis.getEndOfDay());
		return lQuery.executeQuery(iDanConnection);
	}

	/** Die Pruefzeitraeume bis zum Ende des Laufs sind abgerechnet. */
	private void loeschePruefzeitraeume(Bewohner pBewohner, DanDate pBis) throws Exception
	{
		// Uses the same query as getAbrechnungVon, so exactly the periods starting up to pBis are
		// deleted.
		for (RechnungsPruefZeitraum lZeitraum : queryPruefzeitraeume(pBewohner, pBis))
		{
			lZeitraum.setShouldBeDeleted(true);
			lZeitraum.save(null);
		}
	}

	/** Gehoert die Position zur Auswahl (Pflegearten, Rechnungslaeufe, Kostentraeger)? Info-Positionen nie. */
	private boolean isSoll(RechnungsPosition pPosition)
	{
		// Info positions are never selected, in either the Soll list or an earlier invoice.
		if (pPosition.getIsInfoPosition())
			return false;
		// Falls back to the raw care-type column when the service has no care type.
		Long lPflegeartId = pPosition.getLeistung().getPflegeart() != null ? pPosition.getLeistung().getPflegeart().getId()
				: (Long) pPosition.getValue(RechnungsPosition.REPO_PFLA_ID);
		// Each filter applies only when its selection is non-null and the position has the value.
		// A null selection lets every position through.
		if (iData.getSollPflegeartenIds() != null && lPflegeartId != null && !iData.getSollPflegeartenIds().containsKey(lPflegeartId))
			return false;
		if (iData.getSollRechnungslaufIds() != null && pPosition.getLeistung().getRechnungslauf() != null
				&& !iData.getSollRechnungslaufIds().containsKey(pPosition.getLeistung().getRechnungslauf().getId()))
			return false;
		// Compares database tags. A position without a payer type, or a run without a payer
		// collection, passes.
		return pPosition.getKostentraegerArt() == null || iData.getKostentraegerSammel() == null
				|| iData.getKostentraegerSammel().getDatabaseTagsAsArrayList().contains(pPosition.getKostentraegerArt().getDatabaseTag());
	}

	/**
	 * Eine Position ohne Empfaenger geht an den Selbstzahler bzw. an den Kostentraeger ihrer Art, dessen Beziehung den
	 * Zeitraum beruehrt; ohne einen solchen wird sie fehlerhaft (Fehler 52).
	 */
	private void setzeGgfEmpfaenger(RechnungsPosition pPosition, LeistungsplanungsCache pCache, Leistungsplanung pPlanung, FehlermeldungenListe pMeldungen)
			throws Exception
	{
		// A recipient set by the planning is kept as it is.
		if (pPosition.getRechnungsEmpfaenger() != null)
			return;
		KostentraegerArt lArt = pPosition.getKostentraegerArt();
		// A missing payer type is treated as self-payer and written back to the position.
		if (lArt == null || KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(lArt))
		{
			pPosition.setKostentraegerArt(KostentraegerArt.createSelbstzahlerKostentraegerArt());
			pPosition.setRechnungsEmpfaenger(pCache.getSelbszahler(pPosition.getGueltigVon()));
			return;
		}
		// Uses the relationships of this month's planning. The first one with the same type whose
		// period overlaps the position's days wins.
		for (Object lObject : pPlanung.getKostentraegerBeziehungen())
		{
			KostentraegerBeziehung lBeziehung = (KostentraegerBeziehung) lObject;
			if (lArt.equals(lBeziehung.getKostentraegerArt())
					&& ZeitPeriode.hatUeberschneidungTag(lBeziehung.getGueltigVon(), lBeziehung.getGueltigBis(), pPosition.getGueltigVon(), pPosition.getGueltigBis()))
			{
				pPosition.setRechnungsEmpfaenger(lBeziehung.getKostentraeger());
				return;
			}
		}
		// Error 52 names the type, the service number and description, and the period. The
		// position stays in the Soll list without a recipient, so grouping later skips it.
		pMeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 52, iResources.getString("error.kein.kostentraeger").replace("<art>", lArt.toString())
				.replace("<leistung>", pPosition.getLeistung().getNummer() + " \"" + pPosition.getBezeichnung() + "\"")
				.replace("<von>", pPosition.getGueltigVon().toString()).replace("<bis>", pPosition.getGueltigBis().toString()), pPlanung.getBewohner()));
		pPosition.setFehlerhaft();
	}

	/**
	 * Vergleicht je Empfaenger und Kostentraegerart die Soll-Positionen mit den bisherigen, nicht stornierten
	 * Rechnungen im Zeitraum. Stimmen alle Positionen ueberein, entfallen die Soll-Positionen; sonst werden die
	 * bisherigen Rechnungen storniert (Rueckgabe). Rechnungen mit Positionen ausserhalb der Auswahl bleiben, ihre
	 * gleichen Soll-Positionen entfallen.
	 */
	private ArrayList<Rechnung> vergleicheMitBisherigenRechnungen(Bewohner pBewohner, DanDate pVon, DanDate pBis, ArrayList<RechnungsPosition> pSoll)
			throws Exception
	{
		ArrayList<Rechnung> lStorno = new ArrayList<>();
		// Key is recipient ID "#" payer type tag. LinkedHashMap keeps Soll order, and the first
		// position of each group supplies the recipient and type for the query.
		LinkedHashMap<String, ArrayList<RechnungsPosition>> lGruppen = new LinkedHashMap<>();
		HashMap<String, RechnungsPosition> lVertreter = new HashMap<>();
		for (RechnungsPosition lPosition : pSoll)
		{
			// Positions without a recipient take part in neither the comparison nor the invoices.
			if (lPosition.getRechnungsEmpfaenger() == null)
				continue;
			String lKey = lPosition.getRechnungsEmpfaenger().getId() + "#" + lPosition.getKostentraegerArt().getDatabaseTag();
			lGruppen.computeIfAbsent(lKey, pKey -> new ArrayList<>()).add(lPosition);
			lVertreter.putIfAbsent(lKey, lPosition);
		}
		for (String lKey : lGruppen.keySet())
		{
			RechnungsPosition lPosition = lVertreter.get(lKey);
			ArrayList<RechnungsPosition> lSollGruppe = lGruppen.get(lKey);
			ArrayList<Rechnung> lBisher = new ArrayList<>();
			ArrayList<RechnungsPosition> lIst = new ArrayList<>();
			// Cancellation invoices and invoices already cancelled are skipped; all other matches
			// are candidates.
			for (Rechnung lRechnung : Rechnung.queryRechnungenFuerAbrechnungsvergleich(lPosition.getRechnungsEmpfaenger().getId(), lPosition.getKostentraegerArt(),
					pBewohner, pVon, pBis))
			{
				if (lRechnung.isStornoRechnung() || Boolean.TRUE.equals(lRechnung.getStorniert()))
					continue;
				ArrayList<RechnungsPosition> lPositionen = RechnungsPosition.queryRechnungsPositionenMitLeistungen(lRechnung.getId(), iDanConnection);
				// An invoice counts as Ist only if every one of its positions lies within the
				// current selection. Otherwise it is left alone, and its matching Soll positions
				// are dropped so they are not billed twice.
				if (lPositionen.stream().allMatch(this::isSoll))
				{
					lBisher.add(lRechnung);
					lIst.addAll(lPositionen);
				}
				else
				{
					entferneGleiche(lSollGruppe, lPositionen, pSoll);
				}
			}
			// With no comparable invoice, the group stays in the Soll list and is billed new.
			if (lBisher.isEmpty())
				continue;
			// Example: Soll {A, B} and Ist {A} differ, so every comparable invoice of the group is
			// cancelled and both A and B are billed new.
			if (sindGleich(lSollGruppe, lIst))
				pSoll.removeAll(lSollGruppe);
			else
				lStorno.addAll(lBisher);
		}
		return lStorno;
	}

	/** Entfernt aus pSollGruppe (und pSoll) die Positionen, die schon in pIst stehen */
	private static void entferneGleiche(ArrayList<RechnungsPosition> pSollGruppe, ArrayList<RechnungsPosition> pIst, ArrayList<RechnungsPosition> pSoll)
	{
		for (RechnungsPosition lIst : pIst)
		{
			// Iterates over a copy because entries are removed during the loop. The break ensures
			// each Ist position removes at most one Soll position.
			for (RechnungsPosition lSoll : new ArrayList<>(pSollGruppe))
			{
				if (isEqual(lSoll, lIst))
				{
					pSollGruppe.remove(lSoll);
					// Also removed from pSoll, so bildeRechnungen no longer sees the position.
					pSoll.remove(lSoll);
					break;
				}
			}
		}
	}

	/** Stehen in beiden Listen dieselben Positionen (nach isEqual, jede einmal)? */
	private static boolean sindGleich(ArrayList<RechnungsPosition> pSoll, ArrayList<RechnungsPosition> pIst)
	{
		// Sizes are compared first, and then each Ist position may match only once. Example: Soll
		// {A, A} and Ist {A, B} give false, because the second A finds only B left.
		if (pSoll.size() != pIst.size())
			return false;
		ArrayList<RechnungsPosition> lOffen = new ArrayList<>(pIst);
		for (RechnungsPosition lSoll : pSoll)
		{
			RechnungsPosition lGefunden = null;
			for (RechnungsPosition lIst : lOffen)
			{
				if (isEqual(lSoll, lIst))
				{
					lGefunden = lIst;
					break;
				}
			}
			if (lGefunden == null)
				return false;
			lOffen.remove(lGefunden);
		}
		return true;
	}

	/**
	 * Gleiche Positionen: derselbe Bewohner, dieselbe Leistung, derselbe Empfaenger und dieselbe Kostentraegerart, der
	 * gleiche Zeitraum (Tage), dieselbe Anzahl, Einheit, Einzelbetrag und Zuzahlung.
	 */
	public static boolean isEqual(RechnungsPosition pPosition1, RechnungsPosition pPosition2)
	{
		// Service and recipient are compared by ID, so separately loaded objects of the same row
		// match. Dates are compared only by day.
		return DanUtil.equals(pPosition1.getBewohnerId(), pPosition2.getBewohnerId())
				&& DanUtil.equals(id(pPosition1.getLeistung()), id(pPosition2.getLeistung()))
				&& DanUtil.equals(id(pPosition1.getRechnungsEmpfaenger()), id(pPosition2.getRechnungsEmpfaenger()))
				&& DanUtil.equals(pPosition1.getKostentraegerArt(), pPosition2.getKostentraegerArt())
				&& gleicherTag(pPosition1.getGueltigVon(), pPosition2.getGueltigVon()) && gleicherTag(pPosition1.getGueltigBis(), pPosition2.getGueltigBis())
				&& DanUtil.equals(pPosition1.getAnzahl(), pPosition2.getAnzahl()) && DanUtil.equals(pPosition1.getEinheit(), pPosition2.getEinheit())
				&& DanUtil.equals(pPosition1.getBetrag(), pPosition2.getBetrag()) && DanUtil.equals(pPosition1.getZuzahlung(), pPosition2.getZuzahlung());
	}

	private static Long id(BusinessObject pObject)
	{
		return pObject == null ? null : pObject.getId();
	}

	private static boolean gleicherTag(DanDate pDatum1, DanDate pDatum2)
	{
		// Two nulls are equal and one null is unequal; otherwise the time of day is ignored.
		return pDatum1 == null ? pDatum2 == null : pDatum2 != null && pDatum1.equalsDatumOhneZeit(pDatum2);
	}

	/**
	 * Bildet aus den Soll-Positionen die Rechnungen: je Empfaenger und Kostentraegerart, auf Wunsch auch je Monat,
	 * Rechnungslauf, Budget bzw. fuer die Leistungszuschlaege nach 43c SGB XI getrennt. Rechnungen mit fehlerhaften
	 * Positionen werden nicht gestellt (Fehler 2).
	 */
	private ArrayList<Rechnung> bildeRechnungen(Bewohner pBewohner, ArrayList<RechnungsPosition> pSoll, HashMap<String, ArrayList<RechnungsAbwesenheit>> pAbwesenheiten,
			ArrayList<KostentraegerBeziehung> pBeziehungen) throws Exception
	{
		// Invoices keep the order of their first position.
		LinkedHashMap<String, Rechnung> lRechnungen = new LinkedHashMap<>();
		for (RechnungsPosition lPosition : pSoll)
		{
			if (lPosition.getRechnungsEmpfaenger() == null)
				continue;
			String lKey = getRechnungsKey(lPosition, pBeziehungen);
			Rechnung lRechnung = lRechnungen.get(lKey);
			if (lRechnung == null)
			{
				lRechnung = new Rechnung();
				lRechnung.setRechnungsArt(RechnungArt.RECHNUNG);
				lRechnung.setBewohner(pBewohner);
				lRechnung.setEmpfaenger(lPosition.getRechnungsEmpfaenger());
				lRechnung.setKostentraegerArt(lPosition.getKostentraegerArt());
				lRechnung.setDatum(iData.getRechnungsDatum());
				lRechnung.setAbbuchenVon(Rechnung.getLastschriftEmpfaenger(pBewohner, lPosition.getRechnungsEmpfaenger()));
				// The period starts from the first position and is widened below. Example:
				// positions Mar 1–31 and Apr 1–30 under one key give Mar 1–Apr 30.
				lRechnung.setGueltigVon(lPosition.getGueltigVon().getDatumOhneZeit());
				lRechnung.setGueltigBis(lPosition.getGueltigBis().getDatumOhneZeit());
				lRechnungen.put(lKey, lRechnung);
			}
			lRechnung.setGueltigVon(DanDate.getMinimum(lRechnung.getGueltigVon(), lPosition.getGueltigVon().getDatumOhneZeit()));
			lRechnung.setGueltigBis(DanDate.getMaximum(lRechnung.getGueltigBis(), lPosition.getGueltigBis().getDatumOhneZeit()));
			lRechnung.addRechnungsPosition(lPosition, false);
		}

		ArrayList<Rechnung> lListe = new ArrayList<>();
		for (Rechnung lRechnung : lRechnungen.values())
		{
			// An invoice with a faulty position gets error 2 and is neither returned nor saved.
			if (lRechnung.isFehlerhaft())
			{
				iFehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 2, iResources.getString("error.rechnung.fehlerhaft")
						.replace("<empfaenger>", String.valueOf(lRechnung.getEmpfaenger())).replace("<von>", lRechnung.getGueltigVon().toString())
						.replace("<bis>", lRechnung.getGueltigBis().toString()), pBewohner));
				continue;
			}
			// Checks each month the invoice covers. Absences are attached only to self-payer
			// invoices; example: Mar 15–Apr 10 takes the March and April lists.
			for (DanDate lMonat = lRechnung.getGueltigVon().getMonatsanfang(); !lMonat.isGreaterThan(lRechnung.getGueltigBis()); lMonat = lMonat.getMonatsende().getNextDay())
			{
				ArrayList<RechnungsAbwesenheit> lAbwesenheiten = pAbwesenheiten.get(lMonat.toMonthYearString());
				if (lAbwesenheiten != null && KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(lRechnung.getKostentraegerArt()))
					lAbwesenheiten.forEach(lRechnung::addRechnungsAbwesenheit);
			}
			// Totals are calculated before sorting and before anything is saved.
			berechneSummen(lRechnung);
			lRechnung.sortierePositionen();
			lListe.add(lRechnung);
		}
		return lListe;
	}

	private String getRechnungsKey(RechnungsPosition pPosition, ArrayList<KostentraegerBeziehung> pBeziehungen)
	{
		StringBuilder lKey = new StringBuilder();
		// Always recipient ID and payer type tag, then optional parts for month (#M), billing run
		// (#L), budget (#B) and the 43c surcharge.
		lKey.append(pPosition.getRechnungsEmpfaenger().getId()).append('#').append(pPosition.getKostentraegerArt().getDatabaseTag());
		if (iData.isEineRechnungProMonat())
			lKey.append("#M").append(pPosition.getGueltigVon().toMonthYearString());
		if (iData.isProRechnungslaufEineRechnung() && pPosition.getLeistung().getRechnungslauf() != null)
			lKey.append("#L").append(pPosition.getLeistung().getRechnungslauf().getId());
		// The budget row also decides the 43c split, so a position without a row is never split
		// off.
		KostenaufteilungStationaer lZeile = iBudgetCache.getZeile(pPosition);
		if (lZeile != null && lZeile.getBudget() != null && iData.isProBudgetEineRechnung())
			lKey.append("#B").append(lZeile.getBudget().getId());
		if (lZeile != null && BudgetKennzeichen.LEISTUNGSZUSCHLAG_43C.equals(lZeile.getTyp()) && isSeparate43c(pPosition, pBeziehungen))
			lKey.append("#43c");
		return lKey.toString();
	}

	/** 43c-Zuschlaege getrennt: laut Pflegekassenbeziehung, wenn der Mandant es je Kasse regelt, sonst laut Angabe des Laufs */
	private boolean isSeparate43c(RechnungsPosition pPosition, ArrayList<KostentraegerBeziehung> pBeziehungen)
	{
		// If the client does not set this per care insurer, the run setting decides for every
		// position.
		if (!iSeparate43cLautKasse)
			return iData.isSeparateRechnungFuer43cSGBXI();
		for (KostentraegerBeziehung lBeziehung : pBeziehungen)
		{
			// Looks for a care insurer relationship whose payer is the invoice recipient. The
			// first match decides, and a missing flag counts as false.
			if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(lBeziehung.getKostentraegerArt()) && lBeziehung.getKostentraeger() != null
					&& lBeziehung.getKostentraeger().getId().equals(pPosition.getRechnungsEmpfaenger().getId()))
				return Boolean.TRUE.equals(((PflegekassenBeziehung) lBeziehung).getSeparateRechnung());
		}
		// No matching relationship means no separate invoice.
		return false;
	}

	/** Gesamtbetrag je Position, Steuern je Umsatzsteuer und Satz, Netto- und Gesamtsumme der Rechnung */
	private static void berechneSummen(Rechnung pRechnung)
	{
		// Net is the sum of the position totals. Gross is net plus, for each tax group, its gross
		// minus its net.
		Money lNetto = Money.createMoneyMitBetragNull();
		LinkedHashMap<String, RechnungsSteuer> lSteuern = new LinkedHashMap<>();
		for (RechnungsPosition lPosition : pRechnung.getRechnungsPositionen())
		{
			// Overwrites any stored position total with the newly calculated one.
			lPosition.setGesamtSumme(Leistungsplanung.getRechnungsPositionGesamtBetrag(lPosition));
			lNetto = lNetto.add(lPosition.getGesamtSumme());
			// With false, each taxed position is switched to the shared summary tax of its group.
			// That summary is what gets added to the invoice and saved.
			addGgfUmsatzsteuern(lPosition, lSteuern, false);
		}
		Money lGesamt = lNetto;
		for (RechnungsSteuer lSteuer : lSteuern.values())
		{
			lGesamt = lGesamt.add(lSteuer.getGesamtSumme().subtract(lSteuer.getNettoSumme()));
			pRechnung.addRechnungsSteuer(lSteuer);
		}
		pRechnung.setNettoSumme(lNetto);
		pRechnung.setGesamtSumme(lGesamt);
	}

	/**
	 * Summiert die Position in die Steuer ihres Umsatzsteuersatzes in pSteuern (Schluessel: Umsatzsteuer und Satz):
	 * Netto ist der Gesamtbetrag der Position, Gesamt Netto plus Steuer. Ohne pNurSummieren verweist die Position
	 * danach auf diese (gemeinsame) Steuer; Positionen ohne Steuer bleiben aussen vor.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void addGgfUmsatzsteuern(RechnungsPosition pPosition, HashMap pSteuern, boolean pNurSummieren)
	{
		RechnungsSteuer lSteuer = pPosition.getRechnungsSteuer();
		// Positions with no tax or an incomplete tax add nothing.
		if (lSteuer == null || lSteuer.getUmsatzsteuer() == null || lSteuer.getSteuersatz() == null)
			return;
		// The same sales tax at two different rates gives two separate sums.
		String lKey = lSteuer.getUmsatzsteuer().getId() + "#" + lSteuer.getSteuersatz().getWert();
		RechnungsSteuer lSumme = (RechnungsSteuer) pSteuern.get(lKey);
		if (lSumme == null)
		{
			lSumme = new RechnungsSteuer();
			lSumme.setUmsatzsteuer(lSteuer.getUmsatzsteuer());
			lSumme.setSteuersatz(lSteuer.getSteuersatz());
			// The summary takes the resident column from the first position's tax in its group.
			lSumme.setValue(RechnungsSteuer.REST_PERSCLIENT_ID, lSteuer.getValue(RechnungsSteuer.REST_PERSCLIENT_ID));
			lSumme.setNettoSumme(Money.createMoneyMitBetragNull());
			lSumme.setGesamtSumme(Money.createMoneyMitBetragNull());
			pSteuern.put(lKey, lSumme);
		}
		Money lNetto = Leistungsplanung.getRechnungsPositionGesamtBetrag(pPosition);
		lSumme.setNettoSumme(lSumme.getNettoSumme().add(lNetto));
		// Gross grows by the position's net plus net multiplied by the rate.
		lSumme.setGesamtSumme(lSumme.getGesamtSumme().add(lNetto).add(lNetto.multiply(lSteuer.getSteuersatz())));
		// With pNurSummieren, the position keeps its own tax object and only the sums change.
		if (!pNurSummieren)
			pPosition.setRechnungsSteuer(lSumme);
	}

	/**
	 * Die Buchung in der Verwahrgeldkasse des Bewohners zu einer Verwahrgeld-Position pPosition der Gutschrift
	 * pGutschrift (Betrag wie die Position, mit Bezug auf die urspruengliche Position pAlteId); null, wenn der
	 * Bewohner keine Verwahrgeldkasse hat.
	 */
	public static VerwahrgeldkassePosition erzeugeVerwahrgeldkassenPosition(RechnungsPosition pPosition, Rechnung pGutschrift, Long pAlteId) throws Exception
	{
		VerwahrgeldBeziehung lBeziehung = VerwahrgeldBeziehung.getVerwahrgeldBeziehung(pPosition.getBewohner());
		// Without a relationship or a cash box there is no booking.
		if (lBeziehung == null || lBeziehung.getVerwahrgeldkasse() == null)
			return null;
		VerwahrgeldkassePosition lBuchung = new VerwahrgeldkassePosition();
		lBuchung.setValue(VerwahrgeldkassePosition.VWPO_VGEK_ID, lBeziehung.getVerwahrgeldkasse());
		lBuchung.setValue(VerwahrgeldkassePosition.VWPO_PERSCLIENT_ID, pPosition.getBewohner());
		lBuchung.setValue(VerwahrgeldkassePosition.VWPO_LEIS_ID, pPosition.getLeistung());
		// The reference to the original position is set only when an ID is given.
		if (pAlteId != null)
			lBuchung.setValue(VerwahrgeldkassePosition.VWPO_REPO_ID, new RechnungsPosition(pAlteId));
		lBuchung.setValue(VerwahrgeldkassePosition.VWPO_DATUM, pGutschrift.getDatum());
		// Prefers the stored position total and calculates it only when it is missing.
		Money lBetrag = pPosition.getGesamtSumme() != null ? pPosition.getGesamtSumme() : Leistungsplanung.getRechnungsPositionGesamtBetrag(pPosition);
		lBuchung.setValue(VerwahrgeldkassePosition.VWPO_BETRAG, lBetrag);
		lBuchung.setValue(VerwahrgeldkassePosition.VWPO_BUCHUNGSTEXT, "Gutschrift " + pGutschrift.getNummer() + ": " + pPosition.getBezeichnung());
		return lBuchung;
	}

	/** Speichert die Rechnung (mit neuer Nummer), ihre Steuern, Abwesenheiten, Positionen und Informationen. */
	private void speichere(Rechnung pRechnung) throws Exception
	{
		// The number is fetched right before the first save, one invoice at a time, through the
		// same connection.
		pRechnung.setNummer(getNaechsteRechnungsnummer());
		pRechnung.save(null);
		// Taxes and absences get their invoice reference only after the invoice itself has been
		// saved; null lists count as empty.
		ArrayList<RechnungsSteuer> lSteuern = pRechnung.getRechnungsSteuern() == null ? new ArrayList<>() : pRechnung.getRechnungsSteuern();
		for (RechnungsSteuer lSteuer : lSteuern)
		{
			lSteuer.setRechnung(pRechnung);
			lSteuer.save(null);
		}
		List<RechnungsAbwesenheit> lAbwesenheiten = pRechnung.getRechnungsAbwesenheiten() == null ? new ArrayList<>() : pRechnung.getRechnungsAbwesenheiten();
		for (RechnungsAbwesenheit lAbwesenheit : lAbwesenheiten)
		{
			lAbwesenheit.setRechnung(pRechnung);
			lAbwesenheit.save(null);
		}
		// Positions are inserted together through the insert handler. Their information entries
		// follow, each pointing to the invoice through REIN_RECG_ID.
		BusinessObjectUtil.getInsertHandler(iDanConnection).insertRechnungspositionen(pRechnung.getRechnungsPositionen());
		for (RechnungsPosition lPosition : pRechnung.getRechnungsPositionen())
		{
			if (lPosition.getRechnungsInformationen() == null)
				continue;
			for (RechnungsInformation lInformation : lPosition.getRechnungsInformationen())
			{
				lInformation.setValue("REIN_RECG_ID", pRechnung);
				lInformation.save(null);
			}
		}
	}

	/** Die naechste Rechnungsnummer des Mandanten (hoechste Nummer seiner Rechnungen plus eins) */
	private Long getNaechsteRechnungsnummer() throws Exception
	{
		String lTabelle = BusinessObject.getTableDescription(Rechnung.class).getTableName();
		// Takes the maximum only over the current client's invoices of type RECHNUNG. Example:
		// maximum 1041 gives 1042; no rows or a NULL maximum gives 1.
		DanResultSet lResult = iDanConnection.executeQuery("SELECT MAX(RECG_NUMMER) AS NR FROM " + lTabelle + " WHERE RECG_MAND_ID = ? AND RECG_ART = ?",
				List.of(iDanConnection.getCurrentMandant().getId(), RechnungArt.RECHNUNG.getDatabaseTag()));
		try
		{
			Long lNummer = lResult.next() ? lResult.getLongNull("NR") : null;
			return lNummer == null ? Long.valueOf(1) : Long.valueOf(lNummer.longValue() + 1);
		}
		finally
		{
			// Closed even if reading the result fails.
			lResult.close();
		}
	}
}
