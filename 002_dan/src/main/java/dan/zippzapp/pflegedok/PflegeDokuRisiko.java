/*
 * Container tab for risk data. It places a Dekubitus-Historie button in the top-left cell, then
 * adds the Sturzrisiko and Sturzprophylaxe sub-tabs. It reports itself as the RISIKO register.
 */
package dan.zippzapp.pflegedok;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;

/**
 * Register "Risiken" mit den Unterregistern Sturzrisiko und Sturzprophylaxe; "Dekubitus-Historie"
 * zeigt die Dekubitus-Einschaetzungen des Bewohners.
 */
public class PflegeDokuRisiko extends BasicPanel implements PflegeDokuTabModify {

	public PflegeDokuRisiko(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		initDefaultLayout();
		addToPanel(GUIFactory.getButtonText("Dekubitus-Historie", pEvent -> {
			// The dialog opens only while a business object is selected; the cast requires the
			// controller to be a PflegeDokController.
			if (controller.getCurrentBusinessObject() != null) {
				((PflegeDokController) controller).showDialogDekubitusHistorie();
			}
		}), 0, 0);
		addTabPanel("Sturzrisiko", new PflegeDokuRisikoSturz(pController, pResources));
		addTabPanel(pResources.getString("sturzprotokoll.prophylaxe.register"), new PflegeDokuSturzRisikoProphylaxe(pController, pResources));
	}

	@Override
	public PflegedokuRegister getRegister() {
		return PflegedokuRegister.RISIKO;
	}
}
