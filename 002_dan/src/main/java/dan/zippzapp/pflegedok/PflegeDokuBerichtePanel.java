/*
 * Lists a Bewohner's Bericht records in a BERI_DATUM range. Both the "Neuer Bericht" button and a
 * double-click pass a business object to showDialog, which opens the Berichte dialog with the
 * user's modify right for Berichte.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Bericht;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.DanDate;
import dan.zippzapp.pflegedok.dialogs.BerichtePanelParameterFactory;

/** Register "Berichte": die Berichte des Bewohners; "Neu" und Doppelklick oeffnen den Berichte-Dialog. */
public class PflegeDokuBerichtePanel extends PflegeDokuTabellenPanel implements PflegeDokuTabModify {

	public PflegeDokuBerichtePanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources, pResources.getString("berichte.register"), "PFLEGEDOK_BERICHTE", spalten(), 7);
		// The button passes the controller's current business object, the Bewohner, whereas a
		// double-click passes the clicked Bericht row.
		iTabelle.addAfterButtonPanel(dan.gui.GUIFactory.getButtonText("Neuer Bericht", pEvent -> showDialog(controller.getCurrentBusinessObject())));
	}

	private static ArrayList spalten() {
		try {
			return buildSpalten(Bericht.class, "BERI_PERSCLIENT_ID");
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
	}

	@Override
	protected ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		return queryBewohnerZeitraum(Bericht.class, "BERI_PERSCLIENT_ID", "BERI_DATUM", pBewohner, pVon, pBis);
	}

	private void showDialog(BusinessObject pBO) {
		// Nothing opens when no Bewohner is selected or the row is null.
		if (pBO != null) {
			BerichtePanelParameterFactory lFactory = new BerichtePanelParameterFactory();
			// The dialog parameters carry whether the user may change Berichte.
			lFactory.setModifyRights(PflegeDokController.hasModifyRightBericht());
			PflegeDokController.showBerichteDialog(pBO, lFactory.buildParameter(), controller);
		}
	}

	@Override
	protected void actionOnDoubleClick(Object pRow) {
		// The cast relies on every row being a BusinessObject, which holds because queryDaten
		// returns Bericht records.
		showDialog((BusinessObject) pRow);
	}

	@Override
	public PflegedokuRegister getRegister() {
		return PflegedokuRegister.BERICHTE;
	}
}
