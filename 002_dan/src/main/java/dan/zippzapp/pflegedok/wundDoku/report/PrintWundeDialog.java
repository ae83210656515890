/*
 * Opens a display dialog listing one wound's reports, oldest first, with the wound's text in the
 * title. The rows are queried before the dialog is constructed and are passed to the superclass
 * together with the column definitions.
 */
package dan.zippzapp.pflegedok.wundDoku.report;

import java.awt.Window;
import java.util.ArrayList;

import dan.controlling.basic.BasicController;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.WundVerhaeltnis;
import dan.stammdaten.businessObjects.Wundbericht;
import dan.zippzapp.pflegedok.PflegeDokuTabellenPanel;
import dan.zippzapp.pflegedok.dialogs.PflegeDokuAnzeigeDialog;

/** Druck einer Wunde: zeigt ihre Wundberichte; "Drucken" druckt sie mit der Wunde im Titel. */
public class PrintWundeDialog extends PflegeDokuAnzeigeDialog {

	public PrintWundeDialog(WundVerhaeltnis pWunde, Window pOwner, BasicController pController) throws Exception {
		super(pOwner, pController, "Wunde: " + pWunde, PflegeDokuTabellenPanel.buildSpalten(Wundbericht.class, "WDBE_PERSCLIENT_ID", "WDBE_WDVH_ID"),
				query(pWunde, pController));
	}

	/**
	 * Static because it runs inside the super(...) call, where no instance may be used yet. A
	 * query failure propagates out of the constructor.
	 */
	private static ArrayList<Wundbericht> query(WundVerhaeltnis pWunde, BasicController pController) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Wundbericht.class);
		lQuery.setWhereClause("WDBE_WDVH_ID = ?", pWunde);
		lQuery.setOrderByClause(" ORDER BY WDBE_TIMESTAMP");
		return lQuery.executeQuery(pController.getDanConnection());
	}
}
