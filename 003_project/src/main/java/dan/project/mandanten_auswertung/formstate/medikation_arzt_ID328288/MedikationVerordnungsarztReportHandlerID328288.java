/*
 * Builds and exports the report used by the medication interface. exportCSV creates a handler,
 * which loads the stored report definition and attaches two pre-build filters. One is a fixed
 * period on the list-period column, the other a list of admission states on the current-status
 * column. The report is then renamed and passed with its field tree to DanRWizard.export, which
 * writes into the given export container.
 */
package dan.project.mandanten_auswertung.formstate.medikation_arzt_ID328288;

import dan.danReport.maske.ReportHandler;
import dan.danReport.preview.DanRPreviewController;
import dan.danReport.wizard.DanRWizard;
import dan.project.reporter.export.ExcelExportContainer;
import dan.stammdaten.businessObjects.Liste;
import dan.stammdaten.businessObjects.Report;
import dan.stammdaten.businessObjects.ReportFilterWert;
import dan.util.DefaultReportPreTreeBuildFilter;
import dan.util.FilterTyp;
import dan.util.ReportPreTreeBuildChangeFilters;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * ID: 328288
 */
public class MedikationVerordnungsarztReportHandlerID328288 extends ReportHandler
{

	public static void exportCSV(ExcelExportContainer pExport, ZeitPeriode pListenzeitraum, boolean pNurAktuell)
			throws Exception
	{
		Report lReport = buildReport(pListenzeitraum, pNurAktuell);
		// ResourceBundle.getBundle throws MissingResourceException if "dan.resources.danReport"
		// cannot be found, which ends the export.
		DanRWizard.export(lReport.getFieldTree(), new DanRPreviewController(ResourceBundle.getBundle(
				"dan.resources.danReport")), lReport, pExport);
	}

	private static Report buildReport(ZeitPeriode pListenzeitraum, boolean pNurAktuell) throws Exception
	{
		MedikationVerordnungsarztReportHandlerID328288 lHandler = new MedikationVerordnungsarztReportHandlerID328288();
		Report lReport = lHandler.buildReportIntern(pListenzeitraum, pNurAktuell);

		lReport.setBezeichnung("Medikation Verordnungarzt");

		return lReport;
	}

	public Report buildReportIntern(ZeitPeriode pListenzeitraum, boolean pNurAktuell) throws Exception
	{
		WBReadReportBasicAufPath lReportAufPath = getWBReadReportBasicAufPath();
		// The source definition is looked up by list type, resource path and stored name; both
		// filters are added to lFilter before buildReport is called with them.
		Report lSource = lReportAufPath.retrieveSource(Liste.DAN_SCHNITTSTELLE_LIST_ART,
				"dan/reports/schnittstelleReports/ID328288", "Medikation (Verordnungsarzt)");
		ReportPreTreeBuildChangeFilters lFilter = new ReportPreTreeBuildChangeFilters();
		addZeitRaumFest(lFilter, pListenzeitraum);
		addFilterKlientAktuell(lFilter, pNurAktuell);
		return buildReport(lSource, lFilter);
	}

	private void addZeitRaumFest(ReportPreTreeBuildChangeFilters pFilter, ZeitPeriode pPeriode)
	{
		ArrayList<ReportFilterWert> lReportValueList = new ArrayList<ReportFilterWert>();
		ReportFilterWert lReportValue = new ReportFilterWert();
		// The whole ZeitPeriode becomes one filter value of type ZEITRAUM_FEST.
		lReportValue.setValue(pPeriode);
		lReportValueList.add(lReportValue);

		DefaultReportPreTreeBuildFilter lFilter = new DefaultReportPreTreeBuildFilter("FUNC_COL_LISTENZEITRAUM",
				null);
		lFilter.setFilterTyp(FilterTyp.ZEITRAUM_FEST);
		lFilter.setFilterValues(lReportValueList);
		pFilter.addFilter(lFilter);
	}

	private void addFilterKlientAktuell(ReportPreTreeBuildChangeFilters pFilter, boolean pNurAktuell)
	{
		ArrayList<dan.util.AufnahmeZeit> lAufnahmeZeitList = new ArrayList<dan.util.AufnahmeZeit>();
		// Current clients are always included; without pNurAktuell, former and future ones are
		// added, giving three filter values instead of one.
		lAufnahmeZeitList.add(dan.util.AufnahmeZeit.AKTUELL);

		if (!pNurAktuell)
		{
			lAufnahmeZeitList.add(dan.util.AufnahmeZeit.EHEMALIG);
			lAufnahmeZeitList.add(dan.util.AufnahmeZeit.ZUKUENFTIG);
		}

		ArrayList<ReportFilterWert> lReportValueList = new ArrayList<ReportFilterWert>();
		for (dan.util.AufnahmeZeit lAufnahmeZeit : lAufnahmeZeitList)
		{
			ReportFilterWert lReportValue = new ReportFilterWert();
			lReportValue.setValue(lAufnahmeZeit);
			lReportValueList.add(lReportValue);
		}

		// Each admission state becomes its own ReportFilterWert in a LISTE_JAVA filter.
		DefaultReportPreTreeBuildFilter lFilter = new DefaultReportPreTreeBuildFilter("FUNC_COL_AKTUELL", null);
		lFilter.setFilterTyp(FilterTyp.LISTE_JAVA);
		lFilter.setFilterValues(lReportValueList);
		pFilter.addFilter(lFilter);
	}

}
