package dan.rreport;

import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.project.reporter.core.page.DanRBook;

import java.util.ArrayList;

/**
 * Fuer grosse Druckauftraege: setzt die Seiten jedes Dokuments vorab, damit die Ausgabe nur noch
 * fertige Seiten zusammenfuegt.
 */
public class DanRBookGeneratorFactory {

	private final ArrayList<DanRReportDocumentClassicDefault> iDocumentList;

	/**
	 * @param pExtraPath Verzeichnis der externen Vorlagen; ohne Vorlagen-Dateien nicht ausgewertet
	 */
	public DanRBookGeneratorFactory(ArrayList<DanRReportDocumentClassicDefault> pDocumentList, String pExtraPath) {
		iDocumentList = pDocumentList;
	}

	/** Die gesetzten Seiten eines Dokuments. */
	protected static class GeneratedReportData {

		private final DanRBook iBook;

		protected GeneratedReportData(DanRBook pBook) {
			iBook = pBook;
		}

		public DanRBook getBook() {
			return iBook;
		}
	}

	/**
	 * Subclasses can override this to supply the pages some other way.
	 */
	protected GeneratedReportData retrieveGeneratedReportData(DanRReportDocumentClassicDefault pOrgDoc) throws Exception {
		return new GeneratedReportData(pOrgDoc.buildBook());
	}

	/** Je Dokument eines mit denselben Modellen und Titeln, dessen Seiten schon gesetzt sind. */
	public ArrayList<DanRReportDocumentClassicDefault> generateDocList() {
		// The result has the same order and size as iDocumentList.
		ArrayList<DanRReportDocumentClassicDefault> lList = new ArrayList<DanRReportDocumentClassicDefault>();
		try {
			for (DanRReportDocumentClassicDefault lDocument : iDocumentList) {
				DanRBook lBook = retrieveGeneratedReportData(lDocument).getBook();
				lList.add(new GeneratedDocument(lDocument, lBook));
			}
		} catch (Exception lEx) {
			throw new DanWrappedRunTimeException(lEx);
		}
		return lList;
	}

	/**
	 * Only the models, report name and title are carried over from the source document. Its
	 * preferences, bewohner and header objects are not.
	 */
	private static class GeneratedDocument extends DanRReportDocumentClassicDefault {

		private final DanRBook iBook;

		GeneratedDocument(DanRReportDocumentClassicDefault pDocument, DanRBook pBook) {
			super(null, pDocument.getMainModel(), pDocument.getHeaderModel(), 2, true, pDocument.getReportName(), pDocument.getTitle());
			iBook = pBook;
		}

		@Override
		public DanRBook buildBook() {
			return iBook;
		}
	}
}
