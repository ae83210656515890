/*
 * Shows all Dekubitus risk assessments of the controller's current resident, newest first. The
 * columns and the query are built by static helpers inside the super call, because nothing can run
 * before it.
 */
package dan.zippzapp.pflegedok.dialogs;

import java.awt.Window;
import java.util.ArrayList;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.database.QueryDefinition;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.DekubitusRisiko;
import dan.zippzapp.pflegedok.PflegeDokuTabellenPanel;

/** Historie der Dekubitus-Risikoeinschaetzungen des aktuellen Bewohners, neueste zuerst. */
public class DekubitusHistorieDialog extends PflegeDokuAnzeigeDialog {

	public DekubitusHistorieDialog(Window pOwner, BasicController pController) {
		super(pOwner, pController, "Dekubitus-Historie", spalten(), query(pController));
	}

	private static ArrayList<BasicTablePanelColumnDef> spalten() {
		// The helpers wrap checked exceptions in DanWrappedRunTimeException because they run
		// inside the constructor's super argument list.
		try {
			return PflegeDokuTabellenPanel.buildSpalten(DekubitusRisiko.class, "DEKU_PERSCLIENT_ID");
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	private static ArrayList<DekubitusRisiko> query(BasicController pController) {
		try {
			QueryDefinition lQuery = new QueryDefinition(DekubitusRisiko.class);
			// The controller's current business object is bound as the resident; no period limit
			// applies, so the whole history is loaded.
			lQuery.setWhereClause("DEKU_PERSCLIENT_ID = ?", pController.getCurrentBusinessObject());
			lQuery.setOrderByClause(" ORDER BY DEKU_TIMESTAMP DESC");
			return lQuery.executeQuery(pController.getDanConnection());
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}
}
