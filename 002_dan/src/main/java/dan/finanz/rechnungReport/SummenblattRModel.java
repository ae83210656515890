/*
 * Lists the given invoices in the order passed, one row each, and appends a final row labelled
 * Summe holding the total of all invoice totals.
 */
package dan.finanz.rechnungReport;

import java.util.ArrayList;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.util.DanDate;
import dan.util.Money;

/** Summenblatt der Rechnungen eines Empfaengers: je Rechnung Nummer, Bewohner, Zeitraum und Betrag, zuletzt die Summe */
public class SummenblattRModel extends DanRModelDefault {

	/**
	 * pRechnungen is a raw list, and each entry must be a Rechnung or the cast throws. With an
	 * empty list the model holds only the sum row at index 0, carrying the start value from
	 * createMoneyMitBetragNull.
	 */
	public SummenblattRModel(ArrayList pRechnungen, Person pEmpfaenger, RechnungQueryCache pCache) throws Exception {
		DanRFlexibleModelDef lModelDef = new DanRFlexibleModelDef("SUMMENBLATT_MODEL");
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Nummer", String.class, true, 14, null, "NUMMER"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Bewohner", String.class, true, 35, null, "BEWOHNER"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Von", DanDate.class, true, 14, null, "VON"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Bis", DanDate.class, true, 14, null, "BIS"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Betrag", Money.class, true, 16, null, "BETRAG"));
		setModelDef(lModelDef);
		Money lSumme = Money.createMoneyMitBetragNull();
		int lZeile = 0;
		for (Object lEintrag : pRechnungen) {
			Rechnung lRechnung = (Rechnung) lEintrag;
			setValueAt(lRechnung.getNummer() == null ? null : lRechnung.getArt() + lRechnung.getNummer(), lZeile, "NUMMER");
			// For a collective invoice the recipient's name is shown in the resident column.
			setValueAt(lRechnung.isSammelrechnung() ? pEmpfaenger.getNachnameVorname()
					: pCache.getAlleBewohnerDaten(lRechnung.getBewohnerNICHTSammelrechnung().getId()).getNachnameVorname(), lZeile, "BEWOHNER");
			setValueAt(lRechnung.getGueltigVon(), lZeile, "VON");
			setValueAt(lRechnung.getGueltigBis(), lZeile, "BIS");
			// The row index advances here, so after the loop lZeile points past the last invoice.
			// Example: with invoices of 100 and 50, rows 0 and 1 hold them and row 2 holds Summe
			// 150.
			setValueAt(lRechnung.getGesamtSumme(), lZeile++, "BETRAG");
			lSumme = lSumme.add(lRechnung.getGesamtSumme());
		}
		setValueAt("Summe", lZeile, "NUMMER");
		setValueAt(lSumme, lZeile, "BETRAG");
	}
}
