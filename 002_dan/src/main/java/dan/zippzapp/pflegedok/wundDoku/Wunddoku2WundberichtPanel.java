/*
 * Shows the reports of one wound, oldest first, for the wound last passed to setWunde. The table's
 * query reads the wound from a field at refresh time, so setWunde stores it before re-reading.
 * updateModel re-reads for the same wound.
 */
package dan.zippzapp.pflegedok.wundDoku;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.detaildata.BasicTablePanelWithColumns;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.WundVerhaeltnis;
import dan.stammdaten.businessObjects.Wundbericht;
import dan.zippzapp.pflegedok.PflegeDokuTabellenPanel;

/** Register "Wundberichte" einer Wunde (Wundverhaeltnis): ihre Berichte in zeitlicher Folge. */
public class Wunddoku2WundberichtPanel extends BasicPanel {

	private final BasicTablePanelWithColumns iTabelle;
	/**
	 * Null until a wound is set.
	 */
	private WundVerhaeltnis iWunde;

	public Wunddoku2WundberichtPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		ArrayList lSpalten;
		try {
			lSpalten = PflegeDokuTabellenPanel.buildSpalten(Wundbericht.class, "WDBE_PERSCLIENT_ID", "WDBE_WDVH_ID");
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
		iTabelle = new BasicTablePanelWithColumns(pController, pResources, "WUNDDOKU2_WUNDBERICHTE", lSpalten) {
			@Override
			public ArrayList getModelData() throws Exception {
				if (iWunde == null) {
					return new ArrayList<>();
				}
				QueryDefinition lQuery = new QueryDefinition(Wundbericht.class);
				// Filters by the wound reference alone. Ascending WDBE_TIMESTAMP puts the oldest
				// report first.
				lQuery.setWhereClause("WDBE_WDVH_ID = ?", iWunde);
				lQuery.setOrderByClause(" ORDER BY WDBE_TIMESTAMP");
				return lQuery.executeQuery(controller.getDanConnection());
			}
		};
		iTabelle.doJbInit();
		initDefaultLayout();
		addToPanel(iTabelle, 0, 0, 1, BOTH);
	}

	/** Liest die Berichte der Wunde neu */
	public void updateModel() {
		iTabelle.updateModel();
	}

	/** Zeigt die Berichte der Wunde (null: keine) */
	public void setWunde(WundVerhaeltnis pWunde) {
		// Must be assigned before updateModel, because getModelData reads this field when the
		// table refreshes.
		iWunde = pWunde;
		updateModel();
	}

	@Override
	public BusinessObject getCurrentDetailData() {
		return iTabelle.getCurrentDetailData();
	}
}
