package dan.danReport.util.allergienKostform;

import dan.danReport.print.builder.DanRGeneralPreferencesClassic;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.project.reporter.core.model.DanRColumnDef;
import dan.project.reporter.core.model.DanRModel;

/**
 * Baut aus einem Modell ein Dokument der manuellen Dokumentation. Die Spaltenbreiten sind
 * Zentimeter; passen die Spalten nicht auf eine Seite im Hochformat, wird quer gedruckt.
 */
public class MDDanReporterReportHandler {

	/** Breite der Druckflaeche von A4 hoch in cm. */
	private static final double fBREITE_HOCH_CM = 18;

	private Object iBewohner;
	private DanRModel iModel;
	private String iTitel;
	private String iReportName;

	/**
	 * Must be called before buildDocument, which reads the model's definition.
	 */
	public void setData(Object pBewohner, DanRModel pModel, String pTitel, String pReportName) {
		iBewohner = pBewohner;
		iModel = pModel;
		iTitel = pTitel;
		iReportName = pReportName;
	}

	public DanRReportDocumentClassicDefault buildDocument() {
		double lBreite = 0;
		// Only visible columns count. For example, 4 + 5 × 2 = 14 cm stays portrait, while 8 + 8 +
		// 3 + 27 = 46 cm prints landscape.
		for (DanRColumnDef lColumnDef : iModel.getModelDef()) {
			if (lColumnDef.isVisible()) {
				lBreite += lColumnDef.getWidth();
			}
		}
		DanRGeneralPreferencesClassic lPreferences = new DanRGeneralPreferencesClassic();
		lPreferences.setQuerformat(lBreite > fBREITE_HOCH_CM);
		// Edit level 2 and the template flag are fixed. The report name also chooses the book
		// generator.
		DanRReportDocumentClassicDefault lDocument = new DanRReportDocumentClassicDefault(lPreferences, iModel, null, 2, true, iReportName,
				iTitel);
		lDocument.setBewohner(iBewohner);
		return lDocument;
	}
}
