package dan.project.mandanten_auswertung.formstate.leistungskatalog_ID331341;

import dan.danReport.maske.ReportHandler;
import dan.danReport.preview.DanRPreviewController;
import dan.danReport.wizard.DanRWizard;
import dan.project.reporter.export.ExcelExportContainer;
import dan.stammdaten.businessObjects.Liste;
import dan.stammdaten.businessObjects.Report;
import dan.util.ReportPreTreeBuildChangeFilters;

import java.util.ResourceBundle;

/**
 * Loads the stored "Leistungskatalog" report definition from the tulipan reporter folder and
 * exports it to a caller-supplied ExcelExportContainer. exportCSV calls buildReport, which creates
 * a handler and runs buildReportIntern; that method retrieves the source and passes it to the
 * inherited buildReport with a default filter object. The label is set on the built report, and
 * DanRWizard.export then writes its field tree into the container.
 */
public class LeistungskatalogID331341ReportHandler extends ReportHandler
{
    /**
     * Exceptions from building or exporting are not caught here; they propagate to the caller.
     */
    public static void exportCSV(ExcelExportContainer pExport) throws Exception
    {
        Report lReport = buildReport();

        DanRWizard.export(lReport.getFieldTree(), //
                          new DanRPreviewController(ResourceBundle.getBundle("dan.resources.danReport")), //
                          lReport, //
                          pExport);
    }

    private static Report buildReport() throws Exception
    {
        LeistungskatalogID331341ReportHandler lHandler = new LeistungskatalogID331341ReportHandler();

        Report lReport = lHandler.buildReportIntern();

        // The label is set after buildReportIntern, so it applies to the built report and not to
        // the retrieved source.
        lReport.setBezeichnung("Leistungskatalog");

        return lReport;
    }

    @Override
    public Report buildReportIntern() throws Exception
    {
        WBReadReportBasicAufPath lReportAufPath = getWBReadReportBasicAufPath();

        Report lSource = lReportAufPath.retrieveSource(Liste.DAN_REPORT_LIST_ART, //
                                                       "dan/reports/danReporter/tulipan", //
                                                       "Leistungskatalog");

        // A filter object with its default settings, passed unchanged into the inherited
        // buildReport.
        ReportPreTreeBuildChangeFilters lFilter = new ReportPreTreeBuildChangeFilters();

        return buildReport(lSource, lFilter);
    }
}
