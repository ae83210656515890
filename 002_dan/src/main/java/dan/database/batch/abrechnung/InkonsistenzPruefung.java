/*
 * Checks a resident's planned billing positions for one month and clamps dates to that month.
 * pruefe walks every pair of positions once. It reports positions that reach outside the month and
 * pairs that would bill the same thing twice on overlapping days, marks the affected positions as
 * faulty and returns the messages. The message texts come from the resource bundle via text.
 */
package dan.database.batch.abrechnung;

import dan.database.batch.Fehlermeldung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Prueft die geplanten Positionen eines Bewohners im Abrechnungsmonat auf Widersprueche und begrenzt Zeitpunkte auf
 * den Monat.
 */
public class InkonsistenzPruefung
{
	private final LeistungsplanungsCache iCache;
	private final ResourceBundle iResources;
	private final DanDate iMonatsanfang;
	private final DanDate iMonatsende;

	public InkonsistenzPruefung(LeistungsplanungsCache pCache, ResourceBundle pResources, DanDate pMonatsanfang, DanDate pMonatsende)
	{
		iCache = pCache;
		iResources = pResources;
		iMonatsanfang = pMonatsanfang;
		iMonatsende = pMonatsende;
	}

	/** Der Monatsanfang, wenn pDatum fehlt oder davor liegt, sonst pDatum */
	public DanDate setGgfMonatsanfang(DanDate pDatum)
	{
		// With the month starting on the 1st, a date on the 28th of the previous month, or null,
		// gives the 1st; a date on the 5th stays as it is.
		return pDatum == null || iMonatsanfang.isGreaterThan(pDatum) ? iMonatsanfang : pDatum;
	}

	/** Das Monatsende, wenn pDatum fehlt oder danach liegt, sonst pDatum */
	public DanDate setGgfMonatsende(DanDate pDatum)
	{
		return pDatum == null || pDatum.isGreaterThan(iMonatsende) ? iMonatsende : pDatum;
	}

	/**
	 * Meldet Positionen ausserhalb des Monats (Fehler 90) und Positionen derselben Leistung fuer denselben Empfaenger
	 * und dieselbe Kostentraegerart, die sich zeitlich ueberschneiden (doppelte Berechnung, Fehler 91); solche
	 * Positionen werden fehlerhaft.
	 */
	public ArrayList<Fehlermeldung> pruefe(ArrayList<RechnungsPosition> pPositionen)
	{
		ArrayList<Fehlermeldung> lMeldungen = new ArrayList<>();
		for (int i = 0; i < pPositionen.size(); i++)
		{
			RechnungsPosition lPosition = pPositionen.get(i);
			// Only the date parts are compared, so a time of day on the first or last day does not
			// count as outside the month.
			if (lPosition.getGueltigVon().getDatumOhneZeit().isSmallerThan(iMonatsanfang) || lPosition.getGueltigBis().getDatumOhneZeit().isGreaterThan(iMonatsende))
			{
				lMeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 90, text("error.inkonsistenz.ausserhalb", lPosition), iCache.getBewohner()));
				lPosition.setFehlerhaft();
			}
			// Starting at i + 1 checks each unordered pair once. Three mutually overlapping
			// duplicates therefore produce three messages.
			for (int k = i + 1; k < pPositionen.size(); k++)
			{
				RechnungsPosition lAndere = pPositionen.get(k);
				// Info positions never count. A duplicate needs the same Leistung, cost-bearer
				// type, recipient and agreed Leistung, and the same sign of amount. So a charge
				// and its negative deduction for the same Leistung do not clash.
				if (!lPosition.getIsInfoPosition() && !lAndere.getIsInfoPosition() && lPosition.getLeistung().equals(lAndere.getLeistung())
						&& DanUtil.equals(lPosition.getKostentraegerArt(), lAndere.getKostentraegerArt())
						&& DanUtil.equals(lPosition.getRechnungsEmpfaenger(), lAndere.getRechnungsEmpfaenger())
						&& DanUtil.equals(lPosition.getVereinbarteLeistung(), lAndere.getVereinbarteLeistung())
						&& DanUtil.equals(lPosition.getBetrag() == null ? null : lPosition.getBetrag().isNegativ(), lAndere.getBetrag() == null ? null : lAndere.getBetrag().isNegativ())
						&& ZeitPeriode.hatUeberschneidungTag(lPosition.getGueltigVon(), lPosition.getGueltigBis(), lAndere.getGueltigVon(), lAndere.getGueltigBis()))
				{
					// The message names the later position of the pair, but both positions are
					// marked faulty.
					lMeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 91, text("error.inkonsistenz.doppelt", lAndere), iCache.getBewohner()));
					lPosition.setFehlerhaft();
					lAndere.setFehlerhaft();
				}
			}
		}
		return lMeldungen;
	}

	private String text(String pKey, RechnungsPosition pPosition)
	{
		// Fills the <leistung>, <von>, <bis> and <bewohner> placeholders of the bundle text.
		return iResources.getString(pKey).replace("<leistung>", pPosition.getLeistung().getNummer() + " \"" + pPosition.getBezeichnung() + "\"")
				.replace("<von>", pPosition.getGueltigVon().toString()).replace("<bis>", pPosition.getGueltigBis().toString())
				.replace("<bewohner>", String.valueOf(iCache.getBewohner()));
	}
}
