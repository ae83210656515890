/*
 * Groups the given positions by the first day of the month in which each starts and sums their
 * totals. The result is one row per month, in ascending month order.
 */
package dan.finanz.rechnungReport;

import java.util.ArrayList;
import java.util.TreeMap;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.project.reporter.core.model.DanRModelDef;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.DanDate;
import dan.util.Money;

/** Die Summen einer Einzelrechnung je Monat, in dem ihre Positionen beginnen */
public class RechnungsMonateRModel extends DanRModelDefault {

	public static DanRModelDef getRechnungsMonateModelDef() {
		DanRFlexibleModelDef lModelDef = new DanRFlexibleModelDef("RECHNUNGS_MONATE_MODEL");
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Monat", String.class, true, 20, null, "MONAT"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Betrag", Money.class, true, 20, null, "BETRAG"));
		return lModelDef;
	}

	public RechnungsMonateRModel(DanRModelDef pModelDef, ArrayList<RechnungsPosition> pPositionen, Rechnung pRechnung, Bewohner pBewohner,
			RechnungQueryCache pCache, BewohnerRModel pBewohnerModel) {
		super(pModelDef);
		// The TreeMap keeps months sorted by DanDate, so rows come out chronologically.
		TreeMap<DanDate, Money> lSummen = new TreeMap<>();
		for (RechnungsPosition lPosition : pPositionen) {
			// The time is dropped before the month start is taken, so all positions of a month
			// share one key, and merge adds their totals. Example: positions starting on the 3rd
			// and the 20th with 100 and 50 give one row of 150.
			lSummen.merge(lPosition.getGueltigVon().getDatumOhneZeit().getMonatsanfang(), lPosition.getGesamtSumme(), Money::add);
		}
		int lZeile = 0;
		for (DanDate lMonat : lSummen.keySet()) {
			setValueAt(lMonat.toMonthYearString(), lZeile, "MONAT");
			setValueAt(lSummen.get(lMonat), lZeile++, "BETRAG");
		}
	}
}
