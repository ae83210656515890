package dan.util.versions.qi.stichtage;

import dan.util.DanDate;
import dan.util.ZeitPeriode;

/**
 * Ein Stichtag der Ergebniserfassung (Qualitaetsindikatoren) mit seinem Erhebungszyklus
 * ("Jahr-Halbjahr") und dem Erhebungszeitraum (die sechs Monate bis zum Stichtag).
 */
public class QIStichtag {

	private final DanDate iStichtag;
	private final String iZyklusNr;
	private final ZeitPeriode iErhebung;

	public QIStichtag(DanDate pStichtag, String pZyklusNr) {
		// The time of day is cut off so the period and comparisons work on whole days.
		iStichtag = pStichtag.getDatumOhneZeit();
		iZyklusNr = pZyklusNr;
		// Starts one day after the date six months before the Stichtag and ends on the Stichtag.
		iErhebung = new ZeitPeriode(iStichtag.getNextMonth(-6).getNextDay(), iStichtag);
	}

	public DanDate getStichtag() {
		return iStichtag;
	}

	public String getZyklusNr() {
		return iZyklusNr;
	}

	/** Erhebungszeitraum: von (Beginn) bis zum Stichtag */
	public ZeitPeriode getErhebung() {
		return iErhebung;
	}

	@Override
	public String toString() {
		return iStichtag.toDateString() + " (Zyklus " + iZyklusNr + ")";
	}
}
