/*
 * Collects the invoice positions of one resident for one recipient (debitor number plus person)
 * and turns them into amounts per label and month for an annual statement. Callers add positions
 * with addPosition and then call getBetraegeMap. That method filters the positions and sums each
 * one under the label of the original position it reverses. It also gathers taxed amounts per rate
 * and appends one tax row per nonzero rate. Sorting and equality use only the resident and
 * recipient data, never the positions.
 */
package dan.danReport.util.jahresabrechnung;

import dan.database.DanConnection;
import dan.finanz.rechnungReport.RechnungRModel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.util.AusbildungsumlageImEEE;
import dan.util.DanDateUtil;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Money;
import dan.util.Prozentsatz;

import java.util.ArrayList;
import java.util.HashMap;

public class BewohnerEmpfaengerPositionen implements Comparable<BewohnerEmpfaengerPositionen> {
	private final Bewohner              iBewohner;
	private final Long                   iEmpfaengerDebitor;
	private final Person               iEmpfaenger;
	/**
	 * Filled only through addPosition; getBetraegeMap reads it for filtering and for finding
	 * storno predecessors.
	 */
	private final ArrayList<RechnungsPosition> iPositionList = new ArrayList<RechnungsPosition>();
	/**
	 * Used only to load a storno predecessor that is not in iPositionList.
	 */
	private final DanConnection        iDanConnection;

	public BewohnerEmpfaengerPositionen(Bewohner pBewohner, Long pEmpfaengerDebitor, Person pEmpfaenger,
			DanConnection pDanConnection) {
		iBewohner = pBewohner;
		iEmpfaengerDebitor = pEmpfaengerDebitor;
		iEmpfaenger = pEmpfaenger;
		iDanConnection = pDanConnection;
	}

	public void addPosition(RechnungsPosition pPosition) {
		iPositionList.add(pPosition);
	}

	public HashMap<String, HashMap<String, Money>> getBetraegeMap(AusbildungsumlageImEEE pAusbildungsumlageImEEE) throws Exception {
		HashMap<String, HashMap<String, Money>>              lHashMap = new HashMap<String, HashMap<String, Money>>();
		ArrayList<RechnungsPosition>                         lKeepPositionen = RechnungRModel.removeDuplicateKostenaufteilung(
				iPositionList, null);
		// The first added position decides the cost bearer type for the whole list, so at least
		// one position must have been added or get(0) throws.
		if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(iPositionList.get(0).getKostentraegerArt())) {
			lKeepPositionen = RechnungRModel.removePKVSNichtBezahlte(lKeepPositionen, null, true, pAusbildungsumlageImEEE);
		}
		HashMap<Prozentsatz, HashMap<String, Money>> lSteuerMap = new HashMap<Prozentsatz, HashMap<String, Money>>();
		for (final RechnungsPosition lPosition : lKeepPositionen) {
			Money lSumme;
			// Rows are keyed by month name only, so every map below uses that name as its inner
			// key.
			final String lKey = DanDateUtil.getMonatName(lPosition.getGueltigVon());
			if (lPosition.getRechnungsSteuer() != null) {
				// Net amounts are summed per tax rate and month here; the tax itself is computed
				// after the loop.
				lSumme = lSteuerMap.computeIfAbsent(lPosition.getRechnungsSteuer().getSteuersatz(), pKey -> new HashMap<>())
						.getOrDefault(lKey, Money.createMoneyMitBetragNull()).add(lPosition.getGesamtSumme());
				lSteuerMap.get(lPosition.getRechnungsSteuer().getSteuersatz()).put(lKey, lSumme);
			}
			// follow the storno chain back to the original position
			RechnungsPosition lStornoOf = lPosition;
			// Walks back through getStornoVon until a position has no predecessor, using the local
			// list first and the database otherwise, so a reversal is booked under the label of
			// the position it reverses.
			if (lStornoOf.getStornoVon() != null) {
				while (lStornoOf.getStornoVon() != null) {
					final int lIndexOf = iPositionList.indexOf(lStornoOf.getStornoVon());
					if (lIndexOf < 0) {
						lStornoOf = RechnungsPosition.getRechnungsPositionMitAnteilsEmpfaenger(lStornoOf.getStornoVon(),
								iDanConnection);
					} else {
						lStornoOf = iPositionList.get(lIndexOf);
					}
				}
			}
			String lBezeichnung = lStornoOf.getBezeichnung();
			// A position with a share recipient is labelled by that person instead of its own
			// text.
			if (lStornoOf.getAnteilEmpfaenger() != null) {
				lBezeichnung = "Anteil " + lStornoOf.getAnteilEmpfaenger().getNachnameVorname();
			}
			// The amount of the current position, not of the original, is added; two March
			// positions of 40 and 60 under one label give a March total of 100.
			lSumme = lHashMap.computeIfAbsent(lBezeichnung, pKey -> new HashMap<>())
					.getOrDefault(lKey, Money.createMoneyMitBetragNull()).add(lPosition.getGesamtSumme());
			lHashMap.get(lBezeichnung).put(lKey, lSumme);
		}
		Money lSumme;
		for (final Prozentsatz lSatz : lSteuerMap.keySet()) {
			// Zero rates produce no tax row.
			if (lSatz.isUngleichNull()) {
				final String lBezeichnung = "Umsatzsteuer " + lSatz.toStringGgfOhneKomma() + "%";
				for (final String lMonat : lSteuerMap.get(lSatz).keySet()) {
					lSumme = lHashMap.computeIfAbsent(lBezeichnung, pKey -> new HashMap<>())
							.getOrDefault(lMonat, Money.createMoneyMitBetragNull())
							.add(lSteuerMap.get(lSatz).get(lMonat).multiply(lSatz));
					lHashMap.get(lBezeichnung).put(lMonat, lSumme);
				}
			}
		}
		return lHashMap;
	}

	@Override
	public int compareTo(BewohnerEmpfaengerPositionen pOther) {
		// Order is FiBu account, resident name, debitor number, then recipient name.
		int lCompareTo = DanUtil.compareTo(this.iBewohner.getFibuKontoNr(), pOther.iBewohner.getFibuKontoNr(), true);
		if (lCompareTo == 0) {
			lCompareTo = DanUtil.compareString(this.iBewohner.getNachnameVorname(), pOther.iBewohner.getNachnameVorname(), true);
			if (lCompareTo == 0) {
				lCompareTo = DanUtil.compareTo(this.iEmpfaengerDebitor, pOther.iEmpfaengerDebitor, true);
				if (lCompareTo == 0) {
					lCompareTo = DanUtil.compareString(this.iEmpfaenger.getNachnameVorname(), pOther.iEmpfaenger.getNachnameVorname(),
							true);
				}
			}
		}
		return lCompareTo;
	}

	@Override
	public boolean equals(Object pObj) {
		return this.iBewohner.equals(((BewohnerEmpfaengerPositionen) pObj).iBewohner)
				&& DanUtil.equals(this.iEmpfaengerDebitor, ((BewohnerEmpfaengerPositionen) pObj).iEmpfaengerDebitor)
				&& this.iEmpfaenger.equals(((BewohnerEmpfaengerPositionen) pObj).iEmpfaenger);
	}

	@Override
	public int hashCode() {
		// The debitor number is left out of the hash; objects that are equal still get the same
		// hash.
		return iBewohner.hashCode() * 3 + iEmpfaenger.hashCode() * 7;
	}

	public Bewohner getBewohner() {
		return iBewohner;
	}

	public Person getEmpfaenger() {
		return iEmpfaenger;
	}

	public Long getEmpfaengerDebitorNr() {
		return iEmpfaengerDebitor;
	}

}
