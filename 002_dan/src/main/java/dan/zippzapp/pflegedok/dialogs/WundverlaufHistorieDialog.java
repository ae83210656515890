/*
 * Loads the Wundbericht records that reference the dialog's wound, ordered by WDBE_TIMESTAMP, and
 * shows them in the inherited read-only table. getReportTable builds a printable report from the
 * same table together with the current resident and detail data.
 */
package dan.zippzapp.pflegedok.dialogs;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Wundbericht;
import dan.rreport.ReportTable;

/** Wundverlauf einer Wunde (BusinessObject des Dialogs): ihre Wundberichte, nur zur Anzeige. */
public class WundverlaufHistorieDialog extends PflegeDokuListenDialogPanel {

	public WundverlaufHistorieDialog(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
	}

	@Override
	protected void initDialogPanel(BasicInputDialog pDialog, BusinessObject pWunde, Object pParameter) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Wundbericht.class);
		// The wound object itself is bound to the placeholder.
		lQuery.setWhereClause("WDBE_WDVH_ID = ?", pWunde);
		lQuery.setOrderByClause(" ORDER BY WDBE_TIMESTAMP");
		// The rows are set before the base layout, so the table already has its columns and widths
		// when it is placed in the scroll pane.
		setZeilen(buildSpalten(Wundbericht.class, "WDBE_PERSCLIENT_ID", "WDBE_WDVH_ID"), lQuery.executeQuery(controller.getDanConnection()));
		super.initDialogPanel(pDialog, pWunde, pParameter);
	}

	/** Der Druck der Tabelle pNr (der Dialog hat eine: den Wundverlauf) */
	public ReportTable getReportTable(int pNr) {
		// The controller's current business object is cast to Bewohner, so it must be a resident
		// when the report is built.
		return new ReportTable("dan\\reports\\pflegedok\\wundverlauf.rep", true, (Bewohner) controller.getCurrentBusinessObject(),
				getCurrentDetailData(), getDanTable(), true, getDialog().getDialog(), null);
	}
}
