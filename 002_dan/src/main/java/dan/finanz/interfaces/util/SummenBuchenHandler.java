package dan.finanz.interfaces.util;

import dan.finanz.interfaces.AbstractFibuInterface;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Fasst vor dem Schreiben die Positionen einer Rechnung zusammen, die gleich gebucht werden (Leistung, Bewohner,
 * Kostentraegerart, Sachkonto, Kostenstelle, Kostenart, Steuer), z.B. die Teile einer Position, die nach Zimmern
 * aufgeteilt wurde: eine Buchung mit der Summe, der Gesamtmenge und dem ganzen Zeitraum.
 */
public class SummenBuchenHandler
{
	private final AbstractFibuInterface iFibuInterface;

	public SummenBuchenHandler(Mandant pMandant, AbstractFibuInterface pFibuInterface)
	{
		iFibuInterface = pFibuInterface;
	}

	public ArrayList<RechnungsPosition> summiere(ArrayList<RechnungsPosition> pPositionen, Rechnung pRechnung) throws Exception
	{
		LinkedHashMap<String, RechnungsPosition> lSummen = new LinkedHashMap<String, RechnungsPosition>();
		HashSet<String> lKopiert = new HashSet<String>();
		for (RechnungsPosition lPosition : pPositionen)
		{
			String lSchluessel = getSchluessel(lPosition);
			RechnungsPosition lSumme = lSummen.get(lSchluessel);
			if (lSumme == null)
			{
				// The first position of a key stands in the result unchanged until a second one
				// matches.
				lSummen.put(lSchluessel, lPosition);
				continue;
			}
			// die erste Position der Gruppe bleibt unveraendert, summiert wird in einer Kopie
			if (lKopiert.add(lSchluessel))
			{
				// Cloned only on the second match, so the positions passed in are never altered.
				lSumme = (RechnungsPosition)lSumme.clone();
				lSummen.put(lSchluessel, lSumme);
			}
			lSumme.setGesamtSumme(lSumme.getGesamtSumme().add(lPosition.getGesamtSumme()));
			// Quantities are summed as double.
			lSumme.setAnzahl(lSumme.getAnzahl().doubleValue() + lPosition.getAnzahl().doubleValue());
			lSumme.setGueltigVon(DanDate.getMinimum(lSumme.getGueltigVon(), lPosition.getGueltigVon()));
			lSumme.setGueltigBis(DanDate.getMaximum(lSumme.getGueltigBis(), lPosition.getGueltigBis()));
		}
		// Without any merge the original list is returned, not a copy.
		return lKopiert.isEmpty() ? pPositionen : new ArrayList<RechnungsPosition>(lSummen.values());
	}

	private String getSchluessel(RechnungsPosition pPosition) throws Exception
	{
		// A position without RechnungsSteuer is keyed with an empty tax part, so taxed and untaxed
		// positions never merge.
		return pPosition.getLeistung().getId() + "#" + pPosition.getBewohnerId() + "#" + pPosition.getKostentraegerArt() + "#"
			+ iFibuInterface.getSachkonto(pPosition).getSachkontoNr() + "#" + pPosition.getKostenstelle() + "#" + pPosition.getKostenart() + "#"
			+ (pPosition.getRechnungsSteuer() == null ? "" : pPosition.getRechnungsSteuer().getId());
	}
}
