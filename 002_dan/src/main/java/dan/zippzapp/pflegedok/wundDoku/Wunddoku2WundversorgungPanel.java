/*
 * Lists the medical prescriptions linked to one wound and lets the user open or create them in the
 * prescription dialog. updateModel stores the wound and resident, which both the table query and
 * the dialogs read. The panel passes itself to the dialog as listener, so verordnungGespeichert
 * re-reads the table after a save. A double click opens an existing prescription and re-reads
 * afterwards as well.
 */
package dan.zippzapp.pflegedok.wundDoku;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefAdapterOld;
import dan.controlling.basic.detaildata.BasicTablePanelWithColumns;
import dan.database.QueryDefinition;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.AerztlicheVerordnung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.WundVerhaeltnis;
import dan.zippzapp.pflegedok.PflegeDokController;

/**
 * Register "Wundversorgung" einer Wunde: die aerztlichen Verordnungen zu ihr. "Neue Verordnung"
 * oeffnet den Verordnungsdialog fuer eine Verordnung zur Wunde; nach dem Speichern wird neu gelesen.
 */
public class Wunddoku2WundversorgungPanel extends BasicPanel implements NewAerztlicheVerordnungUebernahmeListener {

	private final BasicTablePanelWithColumns iTabelle;
	private WundVerhaeltnis iWunde;
	private Bewohner iBewohner;

	public Wunddoku2WundversorgungPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		ArrayList lSpalten = new ArrayList<>();
		// A single column, 300 wide, that shows each row's toString.
		lSpalten.add(new BasicTablePanelColumnDefAdapterOld(300, "Verordnung", "AEVO", String.class) {
			@Override
			public Object getValue(Object pRow) {
				return pRow.toString();
			}
		});
		iTabelle = new BasicTablePanelWithColumns(pController, pResources, "WUNDDOKU2_WUNDVERSORGUNG", lSpalten) {
			@Override
			public ArrayList getModelData() throws Exception {
				// A wound without an id has not been stored, so there is nothing to query by.
				if (iWunde == null || iWunde.getId() == null) {
					return new ArrayList<>();
				}
				QueryDefinition lQuery = new QueryDefinition(AerztlicheVerordnung.class);
				// No ORDER BY, so rows come in whatever order the database returns.
				lQuery.setWhereClause("AEVO_WDVH_ID = ?", iWunde);
				return lQuery.executeQuery(controller.getDanConnection());
			}

			@Override
			public void actionOnDoubleClick(int pRowNr, int pColumnNr, Object pObject) {
				// The resident comes from the last updateModel call, and this panel is passed as
				// the listener.
				PflegeDokController.showAerztlicheVerordnungDialog(iBewohner, (AerztlicheVerordnung) pObject, null,
						Wunddoku2WundversorgungPanel.this, controller.getBasicWindow(), null);
				// Re-reads with the unchanged wound and resident once the dialog call returns.
				Wunddoku2WundversorgungPanel.this.updateModel(iWunde, iBewohner);
			}
		};
		iTabelle.doJbInit();
		// Added after doJbInit; the button runs neueVerordnung.
		iTabelle.addAfterButtonPanel(GUIFactory.getButtonText("Neue Verordnung", pEvent -> neueVerordnung()));
		initDefaultLayout();
		addToPanel(iTabelle, 0, 0, 1, BOTH);
	}

	private void neueVerordnung() {
		// Without a wound or a resident the button does nothing.
		if (iWunde != null && iBewohner != null) {
			AerztlicheVerordnung lVerordnung = new AerztlicheVerordnung();
			// Presets the wound reference, so the prescription matches this panel's AEVO_WDVH_ID
			// query.
			lVerordnung.setValue("AEVO_WDVH_ID", iWunde);
			PflegeDokController.showAerztlicheVerordnungDialog(iBewohner, lVerordnung, Boolean.TRUE, this, controller.getBasicWindow(), null);
		}
	}

	/** Zeigt die Verordnungen der Wunde des Bewohners */
	public void updateModel(WundVerhaeltnis pWunde, Bewohner pBewohner) {
		iWunde = pWunde;
		iBewohner = pBewohner;
		iTabelle.updateModel();
	}

	public WundVerhaeltnis getWundverhaeltnis() {
		return iWunde;
	}

	@Override
	public void verordnungGespeichert(AerztlicheVerordnung pVerordnung) {
		// The query fetches all of the wound's prescriptions, so pVerordnung itself is not needed
		// to refresh.
		iTabelle.updateModel();
	}

	@Override
	public BusinessObject getCurrentDetailData() {
		return iTabelle.getCurrentDetailData();
	}
}
