package dan.stammdaten.businessObjects.utilAEVO;

import dan.database.QueryDefinition;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.AerztlicheVerordnung;
import dan.stammdaten.businessObjects.Bestellung;
import dan.stammdaten.businessObjects.FuncColBestellungenRequest;
import dan.util.BestellungTyp;
import dan.util.DanDate;

import java.util.ArrayList;

/**
 * Der Bestand einer Verordnung zum Stichtag der Anfrage: ab der letzten Zaehlung (Bestandskorrektur
 * oder -bestaetigung) kommen die Zugaenge dazu; abgezogen wird der geschaetzte Verbrauch je Tag, bei
 * nicht schaetzbaren Verordnungen (Bedarf, Injektionsplan, Freitext) die gebuchten Abgaenge.
 * Mengen werden in die Einheit des Zaehlbestands umgerechnet.
 */
public class AevoBestellungenBerechnungen
{
	private final FuncColBestellungenRequest iRequest;
	private ArrayList<Bestellung> iBestellungen;
	private DanDate iZaehldatum;
	private Double iBestand;
	private Double iVerbrauchProTag;
	private DanDate iReichtBis;
	private boolean iZugangOhneMenge;

	public AevoBestellungenBerechnungen(FuncColBestellungenRequest pRequest)
	{
		iRequest = pRequest;
	}

	public FuncColBestellungenRequest getRequest()
	{
		return iRequest;
	}

	/**
	 * Must run before the getters, which return null or false until then. Checked exceptions are
	 * rethrown unchecked.
	 */
	public void init()
	{
		try
		{
			berechne();
		}
		catch (Exception pEx)
		{
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	private void berechne() throws Exception
	{
		AerztlicheVerordnung lVerordnung = iRequest.getVerordnung();
		DanDate lStichtag = iRequest.getStichtag();
		QueryDefinition lQuery = new QueryDefinition(Bestellung.class);
		// Only non-cancelled bookings delivered up to the Stichtag count. Ordering by delivery
		// then ID makes the later ID the last count on a tie.
		lQuery.setWhereClause("BSTL_AEVO_ID = ? AND BSTL_STORNIERT_KZ = ? AND BSTL_GELIEFERT <= ?", lVerordnung.getId(), Boolean.FALSE, lStichtag);
		lQuery.setOrderByClause(" ORDER BY BSTL_GELIEFERT, BSTL_ID");
		ArrayList<Bestellung> lAlle = lQuery.executeQuery(iRequest.getDanConnection());
		// Stays -1 when there is no count.
		int lLetzteZaehlung = -1;
		for (int i = 0; i < lAlle.size(); i++)
		{
			if (isZaehlung(lAlle.get(i)))
				lLetzteZaehlung = i;
		}
		// Without a count the whole list is kept for the mask. With one, the list starts at the
		// count: counts at indices 2 and 5 of 8 keep indices 5 to 7.
		iBestellungen = new ArrayList<>(lAlle.subList(Math.max(lLetzteZaehlung, 0), lAlle.size()));
		boolean lOhneSchaetzung = lVerordnung.isBestandOhneSchaetzung();
		iVerbrauchProTag = lOhneSchaetzung ? null : lVerordnung.getVerbrauchProTagAnzahl();
		for (Bestellung lBestellung : iBestellungen)
		{
			// Checked even when there is no count.
			if (BestellungTyp.ZUGANG.equals(lBestellung.getTyp()) && lBestellung.getMenge() == null)
				iZugangOhneMenge = true;
		}
		// Without a count, stock and reach stay null.
		if (lLetzteZaehlung < 0)
			return;
		Bestellung lZaehlung = lAlle.get(lLetzteZaehlung);
		iZaehldatum = lZaehlung.getGeliefertAm();
		Double lGezaehlt = AerztlicheVerordnung.getUmgerechnetAnzahl(lZaehlung.getBestand(), lZaehlung.getEinheit(), lVerordnung);
		// A count that cannot be converted also leaves the stock null.
		if (lGezaehlt == null)
			return;
		double lBestand = lGezaehlt.doubleValue();
		// Starts at 1 because element 0 is the count itself.
		for (Bestellung lBestellung : iBestellungen.subList(1, iBestellungen.size()))
		{
			Double lMenge = lBestellung.getMenge() == null ? null : AerztlicheVerordnung.getUmgerechnetAnzahl(lBestellung.getMenge(), lBestellung.getEinheit(), lVerordnung);
			if (lMenge == null)
				continue;
			// Additions always count. Removals are subtracted only when consumption is not
			// estimated, so consumption is not taken off twice.
			if (BestellungTyp.ZUGANG.equals(lBestellung.getTyp()))
				lBestand += lMenge.doubleValue();
			else if (lOhneSchaetzung)
				lBestand -= lMenge.doubleValue();
		}
		if (iVerbrauchProTag != null)
			lBestand -= iVerbrauchProTag.doubleValue() * DanDate.getDifferenzInTagen(lStichtag, iZaehldatum);
		// Rounded to two decimals: 12.3456 becomes 12.35.
		iBestand = Double.valueOf(Math.round(lBestand * 100) / 100.0);
		// Uses the unrounded stock, clamped at 0. With 20 left at 3 per day, floor(6.67) is 6, so
		// the reach is the Stichtag plus 6 days. A rate of 0 or less leaves it null.
		if (iVerbrauchProTag != null && iVerbrauchProTag.doubleValue() > 0)
			iReichtBis = lStichtag.getNextDay((int) Math.floor(Math.max(lBestand, 0) / iVerbrauchProTag.doubleValue())).getDatumOhneZeit();
	}

	private static boolean isZaehlung(Bestellung pBestellung)
	{
		return BestellungTyp.BESTANDSKORREKTUR.equals(pBestellung.getTyp()) || BestellungTyp.BESTANDSBESTAETIGUNG.equals(pBestellung.getTyp());
	}

	/** Die Buchungen seit der letzten Zaehlung (mit ihr) bis zum Stichtag */
	public ArrayList<Bestellung> getBestellungListFuerMaske()
	{
		return iBestellungen;
	}

	/** Der Bestand zum Stichtag, null ohne Zaehlung */
	public Double getBestand()
	{
		return iBestand;
	}

	/** Der Zeitpunkt der letzten Zaehlung, null ohne */
	public DanDate getZaehldatum()
	{
		return iZaehldatum;
	}

	/** Der letzte Tag, fuer den der Bestand beim geschaetzten Verbrauch reicht, null ohne Schaetzung */
	public DanDate getReichtBis()
	{
		return iReichtBis;
	}

	/** Gibt es seit der letzten Zaehlung einen Zugang ohne Menge? */
	public boolean isZugangOhneMenge()
	{
		return iZugangOhneMenge;
	}
}
