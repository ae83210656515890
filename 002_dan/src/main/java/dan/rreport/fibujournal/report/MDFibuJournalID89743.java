/*
 * Builds the printable booking journal of one finance transfer. The caller first passes the data
 * handler with setData and then calls buildDocument, which fills a five-column string model with
 * one row per position info in the handler's order. It then hands the model and a title naming the
 * transfer number, export file and date to MDDanReporterReportHandler, which builds the document.
 */
package dan.rreport.fibujournal.report;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.util.allergienKostform.MDDanReporterReportHandler;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.finanz.finanzbuchhaltung.FibuJournalDataHandler;
import dan.finanz.interfaces.BuchungsJournalInfo;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.stammdaten.businessObjects.FibuUebergabe;
import dan.util.DanProgressView;

/** Das Buchungsjournal einer Fibu-Uebergabe (Customizing 89743): je exportierter Buchung Beleg, Buchung und Konten */
public class MDFibuJournalID89743 {

	private final DanProgressView iProgress;
	private FibuJournalDataHandler iData;

	public MDFibuJournalID89743(DanProgressView pProgress) {
		iProgress = pProgress;
	}

	public void setData(FibuJournalDataHandler pData) {
		iData = pData;
	}

	public DanRReportDocumentClassicDefault buildDocument() {
		iProgress.setDisplayText("Buchungsjournal");
		DanRFlexibleModelDef lModelDef = new DanRFlexibleModelDef("FibuJournal");
		// Widths in centimetres: four columns of 2.5 and one of 8, 18 cm in total.
		DanRFlexibleColumnDef lBeleg = spalte(lModelDef, "Beleg", 2.5);
		DanRFlexibleColumnDef lDatum = spalte(lModelDef, "Datum", 2.5);
		DanRFlexibleColumnDef lBuchung = spalte(lModelDef, "Buchung", 8);
		DanRFlexibleColumnDef lKonto = spalte(lModelDef, "Konto", 2.5);
		DanRFlexibleColumnDef lGegenkonto = spalte(lModelDef, "Gegenkonto", 2.5);
		DanRModelDefault lModel = new DanRModelDefault(lModelDef);
		int lZeile = 0;
		// iData must be set beforehand; the row index grows by one per info, starting at 0.
		for (BuchungsJournalInfo lInfo : iData.getPositionInfos()) {
			// Receipt number and date stay empty for positions without an invoice; when there is
			// an invoice, its date must not be null.
			lModel.setValueAt(lInfo.getRechnung() == null ? null : String.valueOf(lInfo.getRechnung().getNummer()), lZeile, lBeleg);
			lModel.setValueAt(lInfo.getRechnung() == null ? null : lInfo.getRechnung().getDatum().toDateString(), lZeile, lDatum);
			// String.valueOf turns a missing booking object into the text "null" rather than an
			// empty cell.
			lModel.setValueAt(String.valueOf(lInfo.getBuchungsObjekt()), lZeile, lBuchung);
			lModel.setValueAt(lInfo.getKontoNr() == null ? null : lInfo.getKontoNr().toString(), lZeile, lKonto);
			lModel.setValueAt(lInfo.getGegenkontoNr() == null ? null : lInfo.getGegenkontoNr().toString(), lZeile, lGegenkonto);
			lZeile++;
		}
		FibuUebergabe lUebergabe = iData.getFibuUebergabeObject();
		String lTitel = "Buchungsjournal Übergabe " + lUebergabe.getNummer() + " (" + iData.getExportDateiname() + ", " + iData.getExportDatum() + ")";
		MDDanReporterReportHandler lHandler = new MDDanReporterReportHandler();
		lHandler.setData(null, lModel, lTitel, "fibuJournal");
		return lHandler.buildDocument();
	}

	/**
	 * Each column is added to the model definition in call order, which fixes the printed column
	 * order.
	 */
	private static DanRFlexibleColumnDef spalte(DanRFlexibleModelDef pModelDef, String pName, double pBreiteCm) {
		DanRFlexibleColumnDef lSpalte = new DanRFlexibleColumnDef(pName, String.class);
		lSpalte.setMDSize(pBreiteCm);
		pModelDef.addColumnDef(lSpalte);
		return lSpalte;
	}
}
