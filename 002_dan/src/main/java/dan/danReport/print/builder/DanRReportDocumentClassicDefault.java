package dan.danReport.print.builder;

import dan.finanz.rechnungReport.RechnungRBookGenerator;
import dan.finanz.rechnungReport.RechnungReport2;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.page.DanRBook;
import dan.project.reporter.core.page.DanRBookGenerator;
import dan.project.reporter.core.util.DanRReportDocument;

/** Ein Report-Dokument, dessen Seiten der Aufbau seiner Vorlage (die Rechnung) oder der Standard-Aufbau aus seinen Modellen setzt. */
public class DanRReportDocumentClassicDefault extends DanRReportDocument {

	/**
	 * These preferences also go to the invoice generator when the template is the invoice.
	 */
	private final DanRGeneralPreferencesClassic iPreferences;

	/**
	 * @param pEditable Bearbeitungsstufe der Vorlage im Designer (2 ansehen, 3 aendern); ohne
	 *            Designer nicht ausgewertet
	 * @param pMitVorlage wird von allen Aufrufern mit true belegt und nicht ausgewertet
	 * @param pReportName Name der Vorlage
	 */
	public DanRReportDocumentClassicDefault(DanRGeneralPreferencesClassic pPreferences, DanRModel pMainModel, DanRModel pHeaderModel,
			int pEditable, boolean pMitVorlage, String pReportName, String pTitle) {
		// pEditable and pMitVorlage are not passed on.
		super(pMainModel, pHeaderModel, pReportName, pTitle);
		iPreferences = pPreferences;
	}

	@Override
	public DanRBook buildBook() throws Exception {
		// The invoice is recognised by its report name alone. Every other name uses the standard
		// generator with the same preferences.
		return (RechnungReport2.fRECHNUNG_XML_FILENAME.equals(getReportName()) ? new RechnungRBookGenerator(this, iPreferences)
				: new DanRBookGenerator(this, iPreferences)).generate();
	}
}
