/*
 * Builds one print document per invoice that lists the service records behind its single-proof
 * positions, then prints all documents together with a preview. For each Rechnung, a new
 * four-column table model is filled. This is done by walking the invoice positions, reading the
 * resident's Leistungsnachweise for each position's validity period, and keeping only the records
 * for that position's service.
 */
package dan.stammdaten.businessObjects;

import java.awt.Window;
import java.util.ArrayList;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.preview.WBRPreviewData;
import dan.danReport.print.builder.DanRGeneralPreferencesClassic;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.rreport.DanRReportTable;
import dan.util.DanDate;

/** Druckt zu Rechnungen die Leistungsnachweise ihrer einzeln nachzuweisenden Leistungen (je Rechnung ein Dokument, mit Vorschau) */
public class LeistungsnachweisReporter {

	/**
	 * Every entry of pRechnungen is cast to Rechnung, so the list must contain nothing else. An
	 * empty list still reaches the print call, but with no documents.
	 */
	public void printAbrechnung(Window pWindow, ArrayList pRechnungen) throws Exception {
		DanRReportTable lReport = new DanRReportTable(pWindow, (String) null);
		for (Object lEintrag : pRechnungen) {
			Rechnung lRechnung = (Rechnung) lEintrag;
			DanRFlexibleModelDef lModelDef = new DanRFlexibleModelDef("LEISTUNGSNACHWEISE");
			lModelDef.addColumnDef(new DanRFlexibleColumnDef("Datum", DanDate.class, true, 15, null, "DATUM"));
			lModelDef.addColumnDef(new DanRFlexibleColumnDef("Bewohner", String.class, true, 35, null, "BEWOHNER"));
			lModelDef.addColumnDef(new DanRFlexibleColumnDef("Leistung", String.class, true, 40, null, "LEISTUNG"));
			lModelDef.addColumnDef(new DanRFlexibleColumnDef("Anzahl", Double.class, true, 10, null, "ANZAHL"));
			DanRModelDefault lModel = new DanRModelDefault(lModelDef);
			// One row counter serves all positions of an invoice, so rows from later positions
			// follow those of earlier ones. It starts again at zero for the next invoice.
			int lZeile = 0;
			for (RechnungsPosition lPosition : lRechnung.getRechnungsPositionen()) {
				if (lPosition.getLeistung().isEinzelnachweis()) {
					for (Leistungsnachweis lNachweis : Leistungsnachweis.queryLeistungsnachweise(lPosition.getBewohner(), lPosition.getGueltigVon(),
							lPosition.getGueltigBis())) {
						// The query returns records for every service in the period, so only those
						// whose Leistung id matches the position's are kept.
						if (lNachweis.getLeistung().getId().equals(lPosition.getLeistung().getId())) {
							lModel.setValueAt(lNachweis.getDatum(), lZeile, "DATUM");
							lModel.setValueAt(String.valueOf(lPosition.getBewohner()), lZeile, "BEWOHNER");
							lModel.setValueAt(lPosition.getBezeichnung(), lZeile, "LEISTUNG");
							// The counter advances only with the last column, so all four values
							// go into the same row.
							lModel.setValueAt(lNachweis.getAnzahl(), lZeile++, "ANZAHL");
						}
					}
				}
			}
			// Each invoice gets its own document, titled with its number and the recipient's name.
			lReport.addDocument(new DanRReportDocumentClassicDefault(new DanRGeneralPreferencesClassic(), lModel, null, 2, true, "leistungsnachweise",
					"Leistungsnachweise Rechnung " + lRechnung.getNummer() + " " + lRechnung.getEmpfaenger().getNachnameVorname()));
		}
		WBRPreviewData lPreviewData = new WBRPreviewData();
		lPreviewData.setMitPreview(true);
		lReport.print(lPreviewData);
	}
}
