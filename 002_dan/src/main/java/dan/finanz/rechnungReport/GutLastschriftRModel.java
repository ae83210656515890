/*
 * Builds a one-row model for a direct debit: the given text, the account holder, the IBAN and the
 * date. The account data come from the Person that the query handler loads by the ID of the
 * invoice's getAbbuchenVon, not from the object held by the invoice.
 */
package dan.finanz.rechnungReport;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.database.StammdatenQueryHandler;
import dan.project.reporter.core.model.DanRModelDef;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.util.DanDate;

/** Abbuchung bzw. Gutschrift einer Rechnung per Lastschrift: Text, Konto der Person, von der abgebucht wird, und Datum */
public class GutLastschriftRModel extends DanRModelDefault {

	public static DanRModelDef getGutLastschriftModelDef() {
		DanRFlexibleModelDef lModelDef = new DanRFlexibleModelDef("GUT_LASTSCHRIFT_MODEL");
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("", String.class, true, 60, null, "TEXT"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Kontoinhaber", String.class, true, 40, null, "KONTOINHABER"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("IBAN", String.class, true, 30, null, "IBAN"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Datum", DanDate.class, true, 20, null, "DATUM"));
		return lModelDef;
	}

	/** Ohne eigenen Kontoinhaber ist es die Person, von der abgebucht wird */
	public GutLastschriftRModel(DanRModelDef pModelDef, Rechnung pRechnung, DanDate pDatum, Bewohner pBewohner, String pText, StammdatenQueryHandler pQuery)
			throws Exception {
		super(pModelDef);
		// getAbbuchenVon must be set on the invoice, because its ID is read here.
		Person lKonto = pQuery.getPerson(pRechnung.getAbbuchenVon().getId());
		// An explicitly entered account holder takes priority; otherwise the person's last and
		// first name is shown.
		String lInhaber = lKonto.getKontoinhaber() != null ? lKonto.getKontoinhaber() : lKonto.getNachnameVorname();
		setValueAt(pText, 0, "TEXT");
		setValueAt(lInhaber, 0, "KONTOINHABER");
		setValueAt(lKonto.getBankIban(), 0, "IBAN");
		// A null date leaves the cell empty; otherwise only the date part is kept and the time is
		// dropped.
		setValueAt(pDatum == null ? null : pDatum.getDatumOhneZeit(), 0, "DATUM");
	}
}
