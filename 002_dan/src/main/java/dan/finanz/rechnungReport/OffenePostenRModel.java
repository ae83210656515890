/*
 * Builds a recipient's open-items table. It queries that recipient's invoices for the current
 * Mandant that have a number and are neither settled (AUSGEZIFFERT) nor cancelled, ordered by date
 * and then number. For each invoice it computes the balance from the invoice's payments and keeps
 * only those whose balance is not isNull. Callers can then check isRechnungenEmpty to skip an
 * empty listing.
 */
package dan.finanz.rechnungReport;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.database.QueryDefinition;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.WhereBedingung;
import dan.stammdaten.businessObjects.Zahlung;
import dan.util.DanDate;
import dan.util.Money;

/** Die offenen Posten eines Empfaengers: seine nummerierten, nicht ausgezifferten Rechnungen mit einem Saldo */
public class OffenePostenRModel extends DanRModelDefault {

	public OffenePostenRModel(Person pEmpfaenger, RechnungQueryCache pCache) throws Exception {
		DanRFlexibleModelDef lModelDef = new DanRFlexibleModelDef("OFFENE_POSTEN_MODEL");
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Nummer", String.class, true, 14, null, "NUMMER"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Datum", DanDate.class, true, 14, null, "DATUM"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Bewohner", String.class, true, 35, null, "BEWOHNER"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Betrag", Money.class, true, 16, null, "BETRAG"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Offen", Money.class, true, 16, null, "OFFEN"));
		setModelDef(lModelDef);
		QueryDefinition lQuery = new QueryDefinition(Rechnung.class);
		new WhereBedingung().addAktuellerMandant("RECG").add("RECG_EMPFAENGER_ID = ?", pEmpfaenger.getId()).add("RECG_NUMMER IS NOT NULL")
				.add("RECG_AUSGEZIFFERT_KZ = ?", Boolean.FALSE).add("RECG_STORNIERT_KZ = ?", Boolean.FALSE).setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY RECG_DATUM, RECG_NUMMER");
		int lZeile = 0;
		// lZeile advances only for kept invoices, so skipped ones leave no gap. Example: with
		// three invoices where the second one's balance isNull, rows 0 and 1 hold the first and
		// third.
		for (Object lEintrag : lQuery.executeQuery()) {
			Rechnung lRechnung = (Rechnung) lEintrag;
			Money lSaldo = lRechnung.berechneSaldo(Zahlung.queryZahlungenFuerRechnung(lRechnung, false));
			if (!lSaldo.isNull()) {
				setValueAt(lRechnung.getArt() + lRechnung.getNummer(), lZeile, "NUMMER");
				setValueAt(lRechnung.getDatum(), lZeile, "DATUM");
				// A collective invoice covers several residents, so its resident cell stays null.
				// Otherwise the name comes from the cache, which reads each resident only once.
				setValueAt(lRechnung.isSammelrechnung() ? null
						: pCache.getAlleBewohnerDaten(lRechnung.getBewohnerNICHTSammelrechnung().getId()).getNachnameVorname(), lZeile, "BEWOHNER");
				setValueAt(lRechnung.getGesamtSumme(), lZeile, "BETRAG");
				// The row index is incremented in this last setValueAt, so OFFEN must stay the
				// final column written for a row. Writing it earlier would split one invoice over
				// two rows.
				setValueAt(lSaldo, lZeile++, "OFFEN");
			}
		}
	}

	/**
	 * True when no invoice had a balance to show, since rows are written only for kept invoices.
	 */
	public boolean isRechnungenEmpty() {
		return getRowCount() == 0;
	}
}
