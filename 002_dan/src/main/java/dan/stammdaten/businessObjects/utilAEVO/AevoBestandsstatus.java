package dan.stammdaten.businessObjects.utilAEVO;

import dan.stammdaten.businessObjects.AerztlicheVerordnung;
import dan.stammdaten.businessObjects.util.AerztlicheVerordnungenStatusBestandTyp;
import dan.util.DanDate;

/**
 * Der Stand des Bestands einer berechneten Verordnung: zu bestellen ist, wenn der Bestand die Schwelle
 * (AEVO_BESTAND_SCHWELLE) erreicht oder nur noch weniger Tage reicht als AEVO_REICHT_BIS_SCHWELLE.
 */
public class AevoBestandsstatus
{
	private final AevoBestellungenBerechnungen iBerechnungen;

	public AevoBestandsstatus(AevoBestellungenBerechnungen pBerechnungen)
	{
		iBerechnungen = pBerechnungen;
	}

	/** Der Stand zum Stichtag der Berechnung (pPrognoseDate: der angefragte Prognosezeitpunkt, null: jetzt) */
	public AerztlicheVerordnungenStatusBestandTyp getBestandsstatus(DanDate pPrognoseDate)
	{
		AerztlicheVerordnung lVerordnung = iBerechnungen.getRequest().getVerordnung();
		// The order matters. An empty or negative stock reports AUFGEBRAUCHT before any threshold
		// is considered.
		if (!lVerordnung.isMitBestandsfuehrung())
			return AerztlicheVerordnungenStatusBestandTyp.OHNE_BESTANDSFUEHRUNG;
		Double lBestand = iBerechnungen.getBestand();
		if (lBestand == null)
			return AerztlicheVerordnungenStatusBestandTyp.KEIN_BESTAND_GEZAEHLT;
		if (lBestand.doubleValue() <= 0)
			return AerztlicheVerordnungenStatusBestandTyp.AUFGEBRAUCHT;
		Double lSchwelle = (Double) lVerordnung.getValue(AerztlicheVerordnung.AEVO_BESTAND_SCHWELLE);
		// The threshold is inclusive. A stock of 5 with a threshold of 5 means BESTELLEN.
		if (lSchwelle != null && lBestand.doubleValue() <= lSchwelle.doubleValue())
			return AerztlicheVerordnungenStatusBestandTyp.BESTELLEN;
		Long lTage = (Long) lVerordnung.getValue(AerztlicheVerordnung.AEVO_REICHT_BIS_SCHWELLE);
		// The prognosis date only moves the reach check. The stock itself is still computed for
		// the request's Stichtag.
		DanDate lStichtag = pPrognoseDate != null ? pPrognoseDate : iBerechnungen.getRequest().getStichtag();
		DanDate lReichtBis = iBerechnungen.getReichtBis();
		// With Stichtag 10th and 3 days, ordering is due if the stock reaches no further than the
		// 12th. This needs an estimated consumption, since otherwise reichtBis is null.
		if (lTage != null && lReichtBis != null && lReichtBis.isSmallerThanOhneZeit(lStichtag.getNextDay(lTage.intValue())))
			return AerztlicheVerordnungenStatusBestandTyp.BESTELLEN;
		return AerztlicheVerordnungenStatusBestandTyp.AUSREICHEND;
	}
}
