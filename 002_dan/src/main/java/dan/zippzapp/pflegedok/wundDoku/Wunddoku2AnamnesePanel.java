/*
 * Shows the wound anamneses of the controller's current resident in a table, newest first, and
 * reports the selected row as the panel's detail data. The table subclass builds its query from
 * the controller's current business object on every refresh, and setBusinessObject triggers that
 * refresh.
 */
package dan.zippzapp.pflegedok.wundDoku;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.detaildata.BasicTablePanelWithColumns;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.WundAnamnese;
import dan.zippzapp.pflegedok.PflegeDokuTabellenPanel;

/** Register "Wundanamnese": die Wundanamnesen des Bewohners, neueste zuerst; gedruckt wird die gewaehlte. */
public class Wunddoku2AnamnesePanel extends BasicPanel {

	private final BasicTablePanelWithColumns iTabelle;

	public Wunddoku2AnamnesePanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		ArrayList lSpalten;
		try {
			lSpalten = PflegeDokuTabellenPanel.buildSpalten(WundAnamnese.class, "WDAE_PERSCLIENT_ID");
		} catch (Exception pEx) {
			// A failure to build the column definitions becomes an unchecked exception, so the
			// panel is never created without columns.
			throw new IllegalStateException(pEx);
		}
		iTabelle = new BasicTablePanelWithColumns(pController, pResources, "WUNDDOKU2_ANAMNESE", lSpalten) {
			@Override
			public ArrayList getModelData() throws Exception {
				// Without a current resident the table shows no rows and runs no query.
				if (controller.getCurrentBusinessObject() == null) {
					return new ArrayList<>();
				}
				QueryDefinition lQuery = new QueryDefinition(WundAnamnese.class);
				lQuery.setWhereClause("WDAE_PERSCLIENT_ID = ?", controller.getCurrentBusinessObject());
				lQuery.setOrderByClause(" ORDER BY WDAE_TIMESTAMP DESC");
				return lQuery.executeQuery(controller.getDanConnection());
			}
		};
		iTabelle.doJbInit();
		initDefaultLayout();
		addToPanel(iTabelle, 0, 0, 1, BOTH);
	}

	@Override
	public void setBusinessObject(BusinessObject pBusinessObject) {
		super.setBusinessObject(pBusinessObject);
		// Re-reads after super has stored the new object; the query itself reads the controller's
		// current business object.
		iTabelle.updateModel();
	}

	/** Die gewaehlte Wundanamnese */
	@Override
	public BusinessObject getCurrentDetailData() {
		return iTabelle.getCurrentDetailData();
	}
}
