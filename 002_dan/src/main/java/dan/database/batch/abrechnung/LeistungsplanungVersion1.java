package dan.database.batch.abrechnung;

import dan.database.batch.Fehlermeldung;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Preis;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.ZeitPeriode;

import java.util.ArrayList;

/**
 * Die Aufteilung der Heimkosten ohne Kostenaufteilung (vor ID 47370): die Pflegekasse erhaelt ihre Pflegepauschale
 * und diese wird bei den Heimkosten der Zeitraeume (Selbstzahler bzw. Sozialhilfe) abgezogen; bei Sozialhilfe zahlt
 * der Bewohner seinen vereinbarten Eigenanteil, der beim Sozialamt abgezogen wird.
 */
public class LeistungsplanungVersion1
{
	private final Leistungsplanung iPlanung;

	/** Die automatischen Preise der Pflegepauschalen der Zeitraeume (Kopien, auf den Zeitraum zugeschnitten) */
	protected ArrayList<Preis> iPflegepauschalen = new ArrayList<>();

	private final ArrayList<RechnungsPosition> iPflegepauschalPositionen = new ArrayList<>();
	private final ArrayList<RechnungsPosition> iEigenanteile = new ArrayList<>();

	public LeistungsplanungVersion1(Leistungsplanung pPlanung)
	{
		iPlanung = pPlanung;
	}

	/** Ist im Monat eine Pflegepauschale vereinbart (dann werden keine automatischen gebildet)? */
	public boolean esGibtVereinbartePflegepauschalen()
	{
		// Each entry is cast to VereinbarteLeistung; any other type there throws a
		// ClassCastException.
		for (Object lObject : iPlanung.iVereinbarteLeistungen)
		{
			if (Leistungstyp.isPflegepauschale(((VereinbarteLeistung) lObject).getLeistung().getLeistungstyp()))
				return true;
		}
		return false;
	}

	/**
	 * Merkt eine vereinbarte Pflegepauschale bzw. einen Eigenanteil (Sozialhilfe) fuer den Zeitraum vor; sie werden
	 * erst nach den Abwesenheiten in berechnePflegepauschalen/berechneEigenanteile verrechnet.
	 */
	public void sonderbehandlungPflegepauschaleEigenanteil(VereinbarteLeistung pVLeistung, DanDate pVon, DanDate pBis, Long pPflegeartId) throws Exception
	{
		Leistung lLeistung = pVLeistung.getLeistung();
		// For now the Betrag is the agreed unit price. Anzahl and the period amount are set later
		// by setzeAnzahlUndBetrag.
		RechnungsPosition lPosition = iPlanung.createNewRechnungsPosition(lLeistung, pPflegeartId);
		lPosition.setRechnungsEmpfaenger(pVLeistung.getRechnungsEmpfaenger());
		lPosition.setKostentraegerArt(pVLeistung.getKostentraegerArt());
		lPosition.setBezeichnung(pVLeistung.getBezeichnung());
		lPosition.setVereinbarteLeistung(pVLeistung);
		lPosition.setBewohner(iPlanung.getBewohner());
		lPosition.setGueltigVon(pVon);
		lPosition.setGueltigBis(pBis);
		lPosition.setBetrag(pVLeistung.getEinzelpreis());
		if (Leistungstyp.isPflegepauschale(lLeistung.getLeistungstyp()))
		{
			iPflegepauschalPositionen.add(lPosition);
			// This period carries no Prozentsatz. It only records which Heimkosten Leistungstypen,
			// when reduced, also reduce this Pflegepauschale.
			Minderungszeitraum lTypen = new Minderungszeitraum();
			lTypen.setGueltigVon(pVon);
			lTypen.setGueltigBis(pBis);
			lTypen.setLeistungstypenFuerPP(Leistungsplanung.createHeimkostenLeistungstypenFuerPP(lLeistung));
			iPlanung.iZeitraeumeLeistungstypenPP.add(lTypen);
		}
		else
		{
			// Anything that is not a Pflegepauschale is treated as an Eigenanteil.
			iEigenanteile.add(lPosition);
		}
	}

	/** Bildet aus den automatischen Preisen die Positionen der Pflegepauschalen fuer die Pflegekasse. */
	public void berechnePflegepauschalen() throws Exception
	{
		// This appends to the agreed Pflegepauschalen collected earlier. Calling it twice would
		// add the automatic ones twice.
		for (Preis lPreis : iPflegepauschalen)
		{
			DanDate lVon = lPreis.getGueltigVon();
			DanDate lBis = lPreis.getGueltigBis();
			// nach der Entlassung zahlt die Pflegekasse nur bis zum letzten Anwesenheitstag
			if (lPreis.getMaximalerBerechnungstag() != null)
				lBis = DanDate.getMinimum(lBis, lPreis.getMaximalerBerechnungstag());
			// Skips a price whose last billable day lies before its start, e.g. valid from the
			// 10th with a last billable day on the 5th.
			if (lVon.isGreaterThan(lBis))
				continue;
			Leistung lLeistung = lPreis.getLeistung();
			RechnungsPosition lPosition = iPlanung.createNewRechnungsPosition(lLeistung, iPlanung.getPflegeartId(lVon, lBis));
			lPosition.setBewohner(iPlanung.getBewohner());
			lPosition.setGueltigVon(lVon);
			lPosition.setGueltigBis(lBis);
			lPosition.setKostentraegerArt(KostentraegerArt.createPflegekasseKostentraegerArt());
			lPosition.setBetrag(lPreis.getBetrag());
			iPflegepauschalPositionen.add(lPosition);
		}
		// Agreed Pflegepauschalen already carry their receiver; only the automatic ones look up
		// the Pflegekasse.
		for (RechnungsPosition lPosition : iPflegepauschalPositionen)
		{
			setzeAnzahlUndBetrag(lPosition);
			if (lPosition.getRechnungsEmpfaenger() == null)
			{
				Person lKasse = findeKostentraeger(KostentraegerArt.createPflegekasseKostentraegerArt(), lPosition.getGueltigVon(), lPosition.getGueltigBis());
				// Without a Pflegekasse the position gets error 30 and is marked faulty, but it is
				// kept with no receiver.
				if (lKasse == null)
				{
					addFehler(30, "error.pflegepauschale.ohne.pflegekasse", lPosition);
					lPosition.setFehlerhaft();
				}
				lPosition.setRechnungsEmpfaenger(lKasse);
			}
		}
	}

	/** Begrenzt die vereinbarten Eigenanteile auf die Zeitraeume mit Sozialhilfe; ausserhalb gibt es keinen. */
	public void berechneEigenanteile() throws Exception
	{
		// Each Eigenanteil becomes one part per Sozialhilfe Zeitraum it touches, cut to the
		// overlap. E.g. an Eigenanteil from 1 to 31 with Sozialhilfe from 10 to 20 and from 25 to
		// 31 gives the parts 10–20 and 25–31.
		ArrayList<RechnungsPosition> lEigenanteile = new ArrayList<>();
		for (RechnungsPosition lEigenanteil : iEigenanteile)
		{
			boolean lSozialhilfe = false;
			for (Object lObject : iPlanung.iZeitraeume)
			{
				Zeitraum lZeitraum = (Zeitraum) lObject;
				if (KostentraegerArt.createSozialhilfeKostentraegerArt().equals(lZeitraum.getKostentraegerArt())
						&& ZeitPeriode.hatUeberschneidungTag(lZeitraum.getGueltigVon(), lZeitraum.getGueltigBis(), lEigenanteil.getGueltigVon(), lEigenanteil.getGueltigBis()))
				{
					RechnungsPosition lTeil = (RechnungsPosition) lEigenanteil.clone();
					lTeil.setGueltigVon(DanDate.getMaximum(lZeitraum.getGueltigVon(), lEigenanteil.getGueltigVon()));
					lTeil.setGueltigBis(DanDate.getMinimum(lZeitraum.getGueltigBis(), lEigenanteil.getGueltigBis()));
					setzeAnzahlUndBetrag(lTeil);
					lEigenanteile.add(lTeil);
					lSozialhilfe = true;
				}
			}
			// An Eigenanteil outside every Sozialhilfe Zeitraum only raises hint 31 and is
			// dropped.
			if (!lSozialhilfe)
			{
				addHinweis(31, "error.eigenanteil.ohne.sozialhilfe", lEigenanteil);
			}
		}
		// Replaces the agreed Eigenanteile with the cut parts, so this must run before
		// verteileEigenanteilE.
		iEigenanteile.clear();
		iEigenanteile.addAll(lEigenanteile);
	}

	/**
	 * Uebernimmt die Pflegepauschalen fuer die Pflegekasse und zieht sie bei den Heimkosten ab: je Zeitraum, den die
	 * Pauschale beruehrt, anteilig nach Tagen bei dessen Kostentraegerart (Selbstzahler bzw. Sozialhilfe).
	 */
	public void verteilePflegepauschalen() throws Exception
	{
		for (RechnungsPosition lPauschale : iPflegepauschalPositionen)
		{
			iPlanung.getPositionen().add(lPauschale);
			Money lGesamt = Leistungsplanung.getRechnungsPositionGesamtBetrag(lPauschale);
			// Requires Von on or before Bis, so that the day count used as divisor below is at
			// least 1.
			long lTageGesamt = tage(lPauschale.getGueltigVon(), lPauschale.getGueltigBis());
			Money lVerteilt = Money.createMoneyMitBetragNull();
			ArrayList<RechnungsPosition> lAbzuege = new ArrayList<>();
			// A Pflegepauschale that touches no Zeitraum is taken over without any deduction.
			for (Object lObject : iPlanung.iZeitraeume)
			{
				Zeitraum lZeitraum = (Zeitraum) lObject;
				if (!ZeitPeriode.hatUeberschneidungTag(lZeitraum.getGueltigVon(), lZeitraum.getGueltigBis(), lPauschale.getGueltigVon(), lPauschale.getGueltigBis()))
					continue;
				DanDate lVon = DanDate.getMaximum(lZeitraum.getGueltigVon(), lPauschale.getGueltigVon());
				DanDate lBis = DanDate.getMinimum(lZeitraum.getGueltigBis(), lPauschale.getGueltigBis());
				RechnungsPosition lAbzug = (RechnungsPosition) lPauschale.clone();
				// The deduction goes to the Zeitraum's Kostentraegerart, with no receiver and no
				// agreed Leistung.
				lAbzug.setRechnungsEmpfaenger(null);
				lAbzug.setVereinbarteLeistung(null);
				lAbzug.setKostentraegerArt(lZeitraum.getKostentraegerArt());
				lAbzug.setGueltigVon(lVon);
				lAbzug.setGueltigBis(lBis);
				lAbzug.setEinheit(Einheit.MONAT);
				// One unit whose Betrag already holds the day share.
				lAbzug.setAnzahl(Double.valueOf(1));
				lAbzug.setBezeichnung(iPlanung.resources.getString("positionsText.abzugPflegepauschale") + " " + lPauschale.getBezeichnung());
				// The day share, negated: 300.00 over 30 days with a 10-day overlap gives −100.00.
				Money lBetrag = lGesamt.multiply((double) tage(lVon, lBis) / lTageGesamt).negate();
				lAbzug.setBetrag(lBetrag);
				lVerteilt = lVerteilt.add(lBetrag);
				lAbzuege.add(lAbzug);
			}
			if (!lAbzuege.isEmpty())
			{
				// Rundungsdifferenz beim letzten Abzug, damit die Abzuege die Pauschale genau aufheben
				RechnungsPosition lLetzter = lAbzuege.get(lAbzuege.size() - 1);
				// lGesamt + lVerteilt is what remains undeducted. E.g. 100.00 − 99.99 leaves 0.01,
				// which lowers the last deduction from −33.33 to −33.34.
				lLetzter.setBetrag(lLetzter.getBetrag().subtract(lGesamt.add(lVerteilt)));
			}
			iPlanung.getPositionen().addAll(lAbzuege);
		}
	}

	/**
	 * Uebernimmt die Eigenanteile (der Bewohner zahlt sie) und zieht sie beim Sozialamt des Zeitraums ab.
	 */
	public void verteileEigenanteilE() throws Exception
	{
		for (RechnungsPosition lEigenanteil : iEigenanteile)
		{
			// The Eigenanteil stays with its receiver, and the deduction below lowers the
			// Sozialamt's bill by the same amount.
			iPlanung.getPositionen().add(lEigenanteil);
			RechnungsPosition lAbzug = (RechnungsPosition) lEigenanteil.clone();
			lAbzug.setVereinbarteLeistung(null);
			lAbzug.setKostentraegerArt(KostentraegerArt.createSozialhilfeKostentraegerArt());
			// This is the first Sozialhilfe relationship touching the part; it is null if there is
			// none.
			Person lSozialamt = findeKostentraeger(KostentraegerArt.createSozialhilfeKostentraegerArt(), lAbzug.getGueltigVon(), lAbzug.getGueltigBis());
			lAbzug.setRechnungsEmpfaenger(lSozialamt);
			lAbzug.setBetrag(lEigenanteil.getBetrag().negate());
			lAbzug.setSortierNr(Leistungsplanung.SORTIER_NR_EIGENANTEIL_VERTEILUNG);
			lAbzug.setBezeichnung(iPlanung.resources.getString("positionsText.abzugEigenanteil") + " " + lEigenanteil.getBezeichnung());
			iPlanung.getPositionen().add(lAbzug);
		}
	}

	/** Setzt die Angaben zur Kurzzeitpflege an den Historien des Monats zurueck (sie gelten nur fuer diesen Monat). */
	public void resetInfoPositionKurzzeit()
	{
		for (Object lObject : iPlanung.iPflegeartenHist)
		{
			Aufnahmehistorie lHistorie = (Aufnahmehistorie) lObject;
			// Only Kurzzeit or Verhinderung histories are reset; the others keep their info.
			if (lHistorie.getPflegeart() != null && lHistorie.getPflegeart().isKurzzeitOderVerhinderung())
				lHistorie.setKurzzeitInfo(null, 0, 0);
		}
	}

	/** Gibt die fuer den Monat zugeschnittenen Preiskopien der Pflegepauschalen frei. */
	public void resetGgfPPClone()
	{
		// After this, berechnePflegepauschalen creates no automatic positions until the list is
		// filled again.
		iPflegepauschalen.clear();
	}

	/** Anzahl und Betrag fuer den Zeitraum der Position: Monatspreise anteilig, sonst nach Einheit gezaehlt */
	private void setzeAnzahlUndBetrag(RechnungsPosition pPosition) throws Exception
	{
		Einheit lEinheit = pPosition.getLeistung().getEinheit();
		VereinbarteLeistung lVLeistung = pPosition.getVereinbarteLeistung();
		pPosition.setAnzahl(Leistungsplanung.getAnzahl(lEinheit, pPosition.getGueltigVon(), pPosition.getGueltigBis(), iPlanung.getMonatsanfang(),
				iPlanung.getMonatsende(), pPosition.getLeistung(), lVLeistung, iPlanung.getCache(), iPlanung.danConnection));
		// Without an agreed Leistung the current Betrag is taken as the unit price. This must
		// therefore run only once per position, or the computed amount would be treated as a unit
		// price.
		Money lEinzelpreis = lVLeistung != null ? lVLeistung.getEinzelpreis() : pPosition.getBetrag();
		// The month is passed as both the current and the old period.
		pPosition.setBetrag(Leistungsplanung.berechnePreisMitAltemZeitraum(lEinheit, lEinzelpreis, pPosition.getGueltigVon(), pPosition.getGueltigBis(),
				iPlanung.getMonatsanfang(), iPlanung.getMonatsende(), iPlanung.getMonatsanfang(), iPlanung.getMonatsende()));
	}

	/** Der Kostentraeger der Art, dessen Beziehung den Zeitraum beruehrt (der erste), sonst null */
	private Person findeKostentraeger(KostentraegerArt pArt, DanDate pVon, DanDate pBis)
	{
		// List order decides which one wins when several relationships of the same kind overlap
		// the period.
		for (KostentraegerBeziehung lBeziehung : iPlanung.iKostentraegerBeziehungen)
		{
			if (pArt.equals(lBeziehung.getKostentraegerArt()) && ZeitPeriode.hatUeberschneidungTag(lBeziehung.getGueltigVon(), lBeziehung.getGueltigBis(), pVon, pBis))
				return lBeziehung.getKostentraeger();
		}
		return null;
	}

	private static long tage(DanDate pVon, DanDate pBis)
	{
		// Counts both ends: the 1st to the 31st gives 31 days.
		return DanDate.getDifferenzInTagen(pBis, pVon) + 1;
	}

	private void addFehler(int pNummer, String pKey, RechnungsPosition pPosition)
	{
		iPlanung.fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, pNummer, text(pKey, pPosition), iPlanung.getBewohner()));
	}

	private void addHinweis(int pNummer, String pKey, RechnungsPosition pPosition)
	{
		iPlanung.fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, pNummer, text(pKey, pPosition), iPlanung.getBewohner()));
	}

	private String text(String pKey, RechnungsPosition pPosition)
	{
		return iPlanung.resources.getString(pKey).replace("<leistung>", pPosition.getLeistung().getNummer() + " \"" + pPosition.getBezeichnung() + "\"")
				.replace("<von>", pPosition.getGueltigVon().toString()).replace("<bis>", pPosition.getGueltigBis().toString())
				.replace("<bewohner>", iPlanung.getBewohner().toString());
	}
}
