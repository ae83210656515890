/*
 * Splits billing positions among the cost bearers in the resident's cost-sharing rows and adds the
 * resulting share positions to the planning in place of the original. For each position, getZeilen
 * picks the matching rows. teileAuf then cuts the period into sections at row boundaries and
 * spreads the total by days. Within each section, the rows in order take their share, capped by
 * the budget still free in the WBBudgetCache. Whatever no row takes goes to the Selbstzahler.
 */
package dan.database.batch.abrechnung;

import dan.database.batch.abrechnung.budget.WBBudgetCache;
import dan.stammdaten.businessObjects.KostenaufteilungLeistung;
import dan.stammdaten.businessObjects.KostenaufteilungStationaer;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Money;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.TreeSet;

/**
 * Teilt Positionen nach der Kostenaufteilung des Bewohners auf ihre Kostentraeger auf: je Abschnitt mit gleichen
 * Zeilen erhalten die Zeilen in ihrer Reihenfolge ihren Anteil (hoechstens ihren noch freien Hoechstbetrag), den
 * Rest traegt die letzte Zeile ohne Anteil bzw. der Selbstzahler.
 */
public class WBTagespflegeKostenaufteilungHandler
{
	private final Leistungsplanung iPlanung;

	public WBTagespflegeKostenaufteilungHandler(Leistungsplanung pPlanung)
	{
		iPlanung = pPlanung;
	}

	public void doKostenaufteilung(ArrayList<RechnungsPosition> pPositionen) throws Exception
	{
		ArrayList<KostenaufteilungStationaer> lZeilen = iPlanung.getCache().queryKostenaufteilung(iPlanung);
		HashSet<Long> lLaeufe = new HashSet<>();
		boolean lPKUeberschneidung = false;
		for (RechnungsPosition lPosition : pPositionen)
		{
			ArrayList<KostenaufteilungStationaer> lPassend = getZeilen(lZeilen, lPosition);
			// Without a matching row, the original position is added unchanged and marked faulty.
			// Otherwise only its shares from teileAuf are added, never the original.
			if (lPassend.isEmpty())
			{
				iPlanung.addFehlerPositionAusserhalbKostenaufteilung(lPosition);
				lPosition.setFehlerhaft();
				iPlanung.getPositionen().add(lPosition);
				continue;
			}
			if (lPosition.getLeistung().getRechnungslauf() != null)
				lLaeufe.add(lPosition.getLeistung().getRechnungslauf().getId());
			lPKUeberschneidung |= isPKUeberschneidung(lPassend);
			teileAuf(lPosition, lPassend);
		}
		if (lPKUeberschneidung)
			iPlanung.addKostenaufteilungPKUeberschneidungsFehler();
		// The hint is raised only when target run ids are known and at least one run of the split
		// Leistungen is missing from them; the whole set is passed on.
		if (iPlanung.getSollRechnungslaufIDs() != null && lLaeufe.stream().anyMatch(pId -> !iPlanung.getSollRechnungslaufIDs().containsKey(pId)))
			iPlanung.addHinweisFehlenderRechnungslaeufe(lLaeufe);
	}

	/** Die Zeilen, die den Zeitraum der Position beruehren und ihre Leistung (oder deren Typ) enthalten, nach Reihenfolge */
	private ArrayList<KostenaufteilungStationaer> getZeilen(ArrayList<KostenaufteilungStationaer> pZeilen, RechnungsPosition pPosition) throws Exception
	{
		ArrayList<Long> lIds = iPlanung.getAbrechnungsCache().getAlternativeLeistungsIDs(pPosition.getLeistung());
		ArrayList<KostenaufteilungStationaer> lPassend = new ArrayList<>();
		for (KostenaufteilungStationaer lZeile : pZeilen)
		{
			if (!ZeitPeriode.hatUeberschneidungTag(pPosition.getGueltigVon(), pPosition.getGueltigBis(), lZeile.getGueltigVon(), lZeile.getGueltigBis()))
				continue;
			for (KostenaufteilungLeistung lLeistung : lZeile.getLeistungsList())
			{
				// A row matches either through its Leistung (the position's own id or one of its
				// alternative booking ids) or through a Leistungstyp equal to the position's.
				if (lLeistung.getLeistung() != null && lIds.contains(lLeistung.getLeistung().getId())
						|| lLeistung.getLeistungsTyp() != null && lLeistung.getLeistungsTyp().equals(pPosition.getLeistung().getLeistungstyp()))
				{
					lPassend.add(lZeile);
					// One match is enough, so each row is added at most once.
					break;
				}
			}
		}
		// von Hand erfasste Zeilen (ohne Reihenfolge) zuerst, dann nach Reihenfolge; Zeilen ohne Anteil tragen den Rest
		lPassend.sort(Comparator.comparing((KostenaufteilungStationaer pZeile) -> pZeile.getSortierNr() == null ? 0L : pZeile.getSortierNr())
				.thenComparing(pZeile -> pZeile.getAnteil() == null && pZeile.getMaxBetrag() == null));
		// The list has been sorted in place. A missing SortierNr counts as 0, and among equal
		// numbers, rows with a share or maximum (false) come before rows without (true). List.sort
		// is stable, so any remaining ties keep query order.
		return lPassend;
	}

	/** Zwei Zeilen der Pflegekasse fuer denselben Tag */
	private static boolean isPKUeberschneidung(ArrayList<KostenaufteilungStationaer> pZeilen)
	{
		// True as soon as two Pflegekasse rows, both without a share, overlap on any day; rows
		// that have a share never count.
		for (int i = 0; i < pZeilen.size(); i++)
			for (int k = i + 1; k < pZeilen.size(); k++)
				if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(pZeilen.get(i).getKostentraegerArt())
						&& KostentraegerArt.createPflegekasseKostentraegerArt().equals(pZeilen.get(k).getKostentraegerArt())
						&& pZeilen.get(i).getAnteil() == null && pZeilen.get(k).getAnteil() == null
						&& ZeitPeriode.hatUeberschneidungTag(pZeilen.get(i).getGueltigVon(), pZeilen.get(i).getGueltigBis(), pZeilen.get(k).getGueltigVon(),
								pZeilen.get(k).getGueltigBis()))
					return true;
		return false;
	}

	private void teileAuf(RechnungsPosition pPosition, ArrayList<KostenaufteilungStationaer> pZeilen) throws Exception
	{
		WBBudgetCache lBudgets = iPlanung.getBudgetCache();
		DanDate lVon = pPosition.getGueltigVon().getDatumOhneZeit();
		DanDate lBis = pPosition.getGueltigBis().getDatumOhneZeit();
		// The TreeSet keeps section starts sorted and drops duplicates. For example, a position
		// from the 1st to the 31st, with one row ending on the 15th and another starting on the
		// 16th, yields only {1, 16}.
		TreeSet<DanDate> lAnfaenge = new TreeSet<>();
		lAnfaenge.add(lVon);
		for (KostenaufteilungStationaer lZeile : pZeilen)
		{
			// Only boundaries strictly inside the position create a section: a row start after the
			// first day, or the day after a row end that falls before the last day.
			if (lZeile.getGueltigVon() != null && lZeile.getGueltigVon().getDatumOhneZeit().isGreaterThan(lVon) && !lZeile.getGueltigVon().isGreaterThan(lBis))
				lAnfaenge.add(lZeile.getGueltigVon().getDatumOhneZeit());
			if (lZeile.getGueltigBis() != null && lZeile.getGueltigBis().getDatumOhneZeit().isSmallerThan(lBis) && !lZeile.getGueltigBis().isSmallerThan(lVon))
				lAnfaenge.add(lZeile.getGueltigBis().getDatumOhneZeit().getNextDay());
		}
		Money lGesamt = Leistungsplanung.getRechnungsPositionGesamtBetrag(pPosition);
		// Held as a double so the day ratio below is not truncated by integer division.
		double lTage = DanDate.getDifferenzInTagen(lBis, lVon) + 1;
		Money lVerteilt = Money.createMoneyMitBetragNull();
		DanDate[] lGrenzen = lAnfaenge.toArray(new DanDate[0]);
		for (int i = 0; i < lGrenzen.length; i++)
		{
			DanDate lAbschnittVon = lGrenzen[i];
			DanDate lAbschnittBis = i + 1 < lGrenzen.length ? lGrenzen[i + 1].getPreviousDay() : lBis;
			// Each section gets the total times its share of the days; the last section gets the
			// remainder, so the sections add up exactly. For example, 310 over 31 days gives 150
			// for days 1–15 and 310 − 150 = 160 for days 16–31.
			Money lAbschnitt = i + 1 < lGrenzen.length ? lGesamt.multiply((DanDate.getDifferenzInTagen(lAbschnittBis, lAbschnittVon) + 1) / lTage)
					: lGesamt.subtract(lVerteilt);
			lVerteilt = lVerteilt.add(lAbschnitt);
			Money lRest = lAbschnitt;
			for (KostenaufteilungStationaer lZeile : pZeilen)
			{
				if (lRest.isNull())
					break;
				if (!ZeitPeriode.hatUeberschneidungTag(lAbschnittVon, lAbschnittBis, lZeile.getGueltigVon(), lZeile.getGueltigBis()))
					continue;
				// A row with a share takes that fraction of the whole section; a row without one
				// takes everything still left.
				Money lAnteil = lZeile.getAnteil() != null ? lAbschnitt.multiply(lZeile.getAnteil()) : lRest;
				if (lZeile.getMaxBetrag() != null)
				{
					// The free budget is the maximum minus what was already booked to this row for
					// the section start's budget, floored at zero. For example, a maximum of 100
					// with 80 used leaves 20.
					Money lFrei = lZeile.getMaxBetrag().subtract(lBudgets.getVerbraucht(lZeile, lAbschnittVon));
					if (lFrei.isNegativ())
						lFrei = Money.createMoneyMitBetragNull();
					if (lAnteil.getWert().compareTo(lFrei.getWert()) > 0)
						lAnteil = lFrei;
				}
				// A share never exceeds the rest, except when the rest is negative, where this cap
				// is skipped.
				if (!lRest.isNegativ() && lAnteil.getWert().compareTo(lRest.getWert()) > 0)
					lAnteil = lRest;
				if (lAnteil.isNull())
					continue;
				if (lZeile.getMaxBetrag() != null)
					lBudgets.addVerbrauch(lZeile, lAbschnittVon, lAnteil);
				RechnungsPosition lAnteilPosition = createAnteil(pPosition, lAbschnittVon, lAbschnittBis, lAnteil, lZeile.getEmpfaenger(), lZeile.getKostentraegerArt(),
						(String) lZeile.getValue(KostenaufteilungStationaer.KOAS_ANTEIL_BEZEICHNUNG));
				lBudgets.merkeZeile(lAnteilPosition, lZeile);
				iPlanung.getPositionen().add(lAnteilPosition);
				lRest = lRest.subtract(lAnteil);
			}
			// Any amount left after all rows becomes a Selbstzahler share for the section,
			// together with a hint that names the amount.
			if (!lRest.isNull())
			{
				Person lSelbstzahler = iPlanung.getCache().getSelbszahler(lAbschnittVon);
				iPlanung.addHinweisLetzteKostenaufteilungNichtVorhanden(pPosition.getLeistung(), String.valueOf(lSelbstzahler), lRest);
				iPlanung.getPositionen().add(createAnteil(pPosition, lAbschnittVon, lAbschnittBis, lRest, lSelbstzahler,
						KostentraegerArt.createSelbstzahlerKostentraegerArt(), "Anteil " + KostentraegerArt.createSelbstzahlerKostentraegerArt()));
			}
		}
	}

	private RechnungsPosition createAnteil(RechnungsPosition pPosition, DanDate pVon, DanDate pBis, Money pBetrag, Person pEmpfaenger, KostentraegerArt pArt,
			String pAnteilBezeichnung)
	{
		// The share is a clone of the original carrying only the section dates, a quantity of 1
		// and the share amount, with the factor suppressed via setSuppressFaktor.
		RechnungsPosition lAnteil = (RechnungsPosition) pPosition.clone();
		lAnteil.setGueltigVon(pVon);
		lAnteil.setGueltigBis(pBis);
		lAnteil.setAnzahl(Double.valueOf(1));
		lAnteil.setSuppressFaktor(true);
		lAnteil.setBetrag(pBetrag);
		lAnteil.setRechnungsEmpfaenger(pEmpfaenger);
		lAnteil.setKostentraegerArt(pArt);
		lAnteil.setSortierNr(Leistungsplanung.SORTIER_NR_ANTEILE);
		if (pAnteilBezeichnung != null)
		{
			String lZweck = pPosition.getLeistung().getLeistungstyp() == null ? "" : pPosition.getLeistung().getLeistungstyp().getDisplayText();
			// "<x> " is removed and "<Zweck>" is replaced by the Leistungstyp's display text, or
			// by nothing when there is no type. Without a label, the clone keeps the original
			// text.
			lAnteil.setBezeichnung(pPosition.getBezeichnung() + " - " + pAnteilBezeichnung.replace("<x> ", "").replace("<Zweck>", lZweck));
		}
		return lAnteil;
	}
}
