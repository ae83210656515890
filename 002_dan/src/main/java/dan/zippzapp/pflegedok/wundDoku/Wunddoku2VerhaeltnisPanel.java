/*
 * Lists the resident's non-cancelled wounds, newest first, and keeps two sub-tabs in step with the
 * selected wound. The reports panel gets the wound through setWunde, and the care panel gets it
 * through updateModel together with the current resident. A row change in the table and
 * setBusinessObject both lead to wundeGewaehlt, which pushes the selection down. selectWunde lets
 * other code move the selection to a given wound.
 */
package dan.zippzapp.pflegedok.wundDoku;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.detaildata.BasicTablePanelWithColumns;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.WundVerhaeltnis;
import dan.zippzapp.pflegedok.PflegeDokuTabellenPanel;

/**
 * Register "Wunden" der Wunddokumentation (neu): die nicht stornierten Wunden (Wundverhaeltnisse)
 * des Bewohners; darunter Wundberichte und Wundversorgung der gewaehlten Wunde.
 */
public class Wunddoku2VerhaeltnisPanel extends BasicPanel {

	private final BasicTablePanelWithColumns iTabelle;
	private final Wunddoku2WundberichtPanel iBerichte;
	private final Wunddoku2WundversorgungPanel iVersorgung;

	public Wunddoku2VerhaeltnisPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		ArrayList lSpalten;
		try {
			lSpalten = PflegeDokuTabellenPanel.buildSpalten(WundVerhaeltnis.class, "WDVH_PERSCLIENT_ID");
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
		// The table calls back into wundeGewaehlt after each row change. It is created before the
		// two sub-panels, so a callback during construction would find them unassigned.
		iTabelle = new BasicTablePanelWithColumns(pController, pResources, "WUNDDOKU2_WUNDEN", lSpalten) {
			@Override
			public ArrayList getModelData() throws Exception {
				Bewohner lBewohner = (Bewohner) controller.getCurrentBusinessObject();
				if (lBewohner == null) {
					return new ArrayList<>();
				}
				QueryDefinition lQuery = new QueryDefinition(WundVerhaeltnis.class);
				lQuery.setWhereClause("WDVH_PERSCLIENT_ID = ? AND WDVH_STORNIERT_KZ = ?", lBewohner, Boolean.FALSE);
				lQuery.setOrderByClause(" ORDER BY WDVH_TIMESTAMP DESC");
				return lQuery.executeQuery(controller.getDanConnection());
			}

			@Override
			public void updateAfterRowChangeGuiFollowUp() {
				super.updateAfterRowChangeGuiFollowUp();
				wundeGewaehlt();
			}
		};
		iBerichte = new Wunddoku2WundberichtPanel(pController, pResources);
		iVersorgung = new Wunddoku2WundversorgungPanel(pController, pResources);
		initDefaultLayout();
		addToPanel(iTabelle, 0, 0, 1, BOTH);
		addTabPanel("Wundberichte", iBerichte);
		addTabPanel("Wundversorgung", iVersorgung);
		// Initialized only after both sub-panels exist, so a row-change callback triggered here
		// finds them assigned.
		iTabelle.doJbInit();
	}

	private void wundeGewaehlt() {
		// iBerichte is a final field assigned after iTabelle, so it is still null if the table
		// reports a row change before the constructor has assigned it.
		if (iBerichte == null) {
			return;
		}
		// A null wound clears both sub-panels: the reports query and the care query each return no
		// rows for it.
		WundVerhaeltnis lWunde = (WundVerhaeltnis) iTabelle.getCurrentDetailData();
		iBerichte.setWunde(lWunde);
		iVersorgung.updateModel(lWunde, (Bewohner) controller.getCurrentBusinessObject());
	}

	/** Waehlt die Wunde in der Liste */
	public void selectWunde(WundVerhaeltnis pWunde) {
		// Matching uses WundVerhaeltnis.equals; a wound that is not in the loaded list leaves the
		// selection unchanged.
		int lIndex = iTabelle.getAllObjects().indexOf(pWunde);
		if (lIndex >= 0) {
			iTabelle.getDanTable().setRowSelection(lIndex);
		}
	}

	@Override
	public void setBusinessObject(BusinessObject pBusinessObject) {
		super.setBusinessObject(pBusinessObject);
		iTabelle.updateModel();
		// Pushes the selection down explicitly after reloading, so the sub-panels follow the new
		// resident even without a row-change callback.
		wundeGewaehlt();
	}

	/** Die gewaehlte Wunde */
	@Override
	public BusinessObject getCurrentDetailData() {
		return iTabelle.getCurrentDetailData();
	}
}
