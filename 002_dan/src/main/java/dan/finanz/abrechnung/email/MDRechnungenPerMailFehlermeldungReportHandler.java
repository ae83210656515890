/*
 * Turns a list of mail failures into a report with four columns: recipient, resident, invoice
 * period and reason, with one row per failure in list order. setData builds the model and hands it
 * to the wrapped MDDanReporterReportHandler, so it has to run before buildDocument.
 */
package dan.finanz.abrechnung.email;

import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.danReport.util.allergienKostform.MDDanReporterReportHandler;
import dan.project.reporter.core.model.implementation.DanRColumnDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefault;

import java.util.ArrayList;

/** Liste der Rechnungen, die nicht per E-Mail versandt werden konnten (je Zeile Empfaenger, Bewohner, Zeitraum, Grund) */
public class MDRechnungenPerMailFehlermeldungReportHandler
{
	private static final String TITEL = "Rechnungen nicht per E-Mail versandt";

	private final MDDanReporterReportHandler iHandler = new MDDanReporterReportHandler();

	public void setData(ArrayList<RechnungMailFehler> pFehler)
	{
		DanRModelDefDefault lModelDef = new DanRModelDefDefault("MainModel");
		DanRColumnDefDefault lEmpfaenger = new DanRColumnDefDefault("Empfänger", String.class, 5d);
		DanRColumnDefDefault lBewohner = new DanRColumnDefDefault("Bewohner", String.class, 5d);
		DanRColumnDefDefault lZeitraum = new DanRColumnDefDefault("Rechnungszeitraum", String.class, 4d);
		DanRColumnDefDefault lMeldung = new DanRColumnDefDefault("Grund", String.class, 12d);
		lModelDef.addColumnDef(lEmpfaenger);
		lModelDef.addColumnDef(lBewohner);
		lModelDef.addColumnDef(lZeitraum);
		lModelDef.addColumnDef(lMeldung);
		DanRModelDefault lModel = new DanRModelDefault(lModelDef);
		// The list index is the row index, so row i shows failure i; both names are read directly,
		// so each failure needs an Empfaenger and a Bewohner.
		for (int i = 0; i < pFehler.size(); i++)
		{
			RechnungMailFehler lFehler = pFehler.get(i);
			lModel.setValueAt(lFehler.getEmpfaenger().getNachnameVorname(), i, lEmpfaenger);
			lModel.setValueAt(lFehler.getBewohner().getNachnameVorname(), i, lBewohner);
			lModel.setValueAt(lFehler.getRechnungszeitraum(), i, lZeitraum);
			lModel.setValueAt(lFehler.getMeldung(), i, lMeldung);
		}
		// The same title is passed for both title arguments.
		iHandler.setData(null, lModel, TITEL, TITEL);
	}

	/**
	 * Builds the document from the data last passed to setData.
	 */
	public DanRReportDocumentClassicDefault buildDocument()
	{
		return iHandler.buildDocument();
	}
}
