/*
 * Shows the given panel of necessary service complexes for one topic field in a dialog titled with
 * a resource text and the field's display name. The single button validates the panel and then
 * signals a change through actionPerformed(null). It closes the dialog only if both steps succeed.
 * Any exception is shown as an error message and leaves the dialog open for correction.
 */
package dan.zippzapp.anamnese.sis.gui;

import dan.framework.WBNewFrameworkBasicPanelBridge;
import dan.gui.DanDialog;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.zippzapp.anamnese.sis.logik.SISLogikInterface;

import java.awt.Window;

/** Die notwendigen Leistungskomplexe eines Themenfelds (Register des Moduls) in einem Dialog; beim Schliessen werden sie geprueft. */
public class SISNotwendigeLeistungskomplexeDialog {

	public SISNotwendigeLeistungskomplexeDialog(Window pOwner, SISLogikInterface pLogik, AnamneseFeldTyp pThemenfeld,
			WBNewFrameworkBasicPanelBridge pPanel) {
		DanDialog lDialog = new DanDialog(pOwner, pLogik.getResourceText("sis.button.notwendige.leistungskomplexe") + ": "
				+ pThemenfeld.toDisplayString(pLogik.getPflegeartTyp()), true);
		DanPanel lInhalt = GUIFactory.getPanel();
		lInhalt.addToPanel(pPanel, 0, 0, 1, 1, DanPanel.BOTH);
		lInhalt.addToPanel(GUIFactory.getButtonText("Schließen", pE -> {
			try {
				// Validation comes first, so invalid input neither triggers the change signal nor
				// closes the dialog.
				pLogik.validateNotwendigeLeistungenPanel(pPanel);
				pLogik.actionPerformed(null);
				lDialog.closeDialog();
			} catch (Exception pEx) {
				pLogik.findAndShowErrorMessage(pEx);
			}
		}), 0, 1, DanPanel.NONE);
		lDialog.setContentPane(lInhalt);
		lDialog.setSize(700, 450);
		lDialog.center();
		lDialog.show();
	}
}
