package dan.stammdaten.bettenbelegung;

import dan.stammdaten.businessObjects.Bett;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.util.DanDate;

import java.util.ArrayList;

/** Ein Bett mit seinen Belegungen im Zeitraum des BettenbelegungLoadHandler. */
public class BettenbelegungObject {

	private final Bett iBett;
	/**
	 * Holds only what the load handler added: non-storniert Belegungen in its period, without
	 * those of pOhneBewohner.
	 */
	private final ArrayList<Bettenbelegung> iBelegungen = new ArrayList<Bettenbelegung>();

	BettenbelegungObject(Bett pBett) {
		iBett = pBett;
	}

	void addBelegung(Bettenbelegung pBelegung) {
		iBelegungen.add(pBelegung);
	}

	ArrayList<Bettenbelegung> getBelegungen() {
		return iBelegungen;
	}

	public Bett getBett() {
		return iBett;
	}

	public boolean isBettGesperrtAm(DanDate pTag) {
		return iBett.isGesperrtAm(pTag);
	}

	/** Ob keine Belegung den Tag pTag beruehrt */
	public boolean isNichtBelegtAm(DanDate pTag) {
		for (Bettenbelegung lBelegung : iBelegungen) {
			// A Belegung touches the day if it starts by the end of the day and is either open or
			// ends no earlier than the start of the day. A Belegung ending at 00:00 on the day
			// still counts.
			if (!lBelegung.getBelegtVon().isGreaterThan(pTag.getEndOfDay())
					&& (lBelegung.getBelegtBis() == null || !lBelegung.getBelegtBis().isSmallerThan(pTag.getStartOfDay()))) {
				return false;
			}
		}
		return true;
	}

	/** Die Betten aus pBetten in der Wohneinheit dieses Betts (es selbst eingeschlossen); pOhneGesperrte: ohne die am Tag pTag gesperrten */
	public int getAnzahlBettenInWohneinheit(DanDate pTag, ArrayList<BettenbelegungObject> pBetten, boolean pOhneGesperrte) {
		int lAnzahl = 0;
		for (BettenbelegungObject lBett : pBetten) {
			// Matched by Wohneinheit id, so this bed is counted too when it is in pBetten.
			if (lBett.getBett().getWohneinheit().getId().equals(iBett.getWohneinheit().getId()) && !(pOhneGesperrte && lBett.isBettGesperrtAm(pTag))) {
				lAnzahl++;
			}
		}
		return lAnzahl;
	}
}
