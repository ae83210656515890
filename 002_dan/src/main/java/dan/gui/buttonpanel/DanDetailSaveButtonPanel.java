package dan.gui.buttonpanel;

import dan.controlling.basic.BasicController;
import dan.util.HelpIdRetrieval;

/** Knopfleiste eines Detailbereichs, der selbst gespeichert wird */
public class DanDetailSaveButtonPanel extends DanDetailButtonPanel implements HelpIdRetrieval {

	public DanDetailSaveButtonPanel(BasicController pController) {
		super(pController);
	}

	/** Hilfe-ID: die der Maske des Controllers */
	@Override
	public String getHelpId() {
		// Returns null when the controller has no panel.
		return iController.getBasicPanel() == null ? null : iController.getBasicPanel().getHelpId();
	}

	/** Speichert, als ob der Speichern-Knopf gedrueckt wurde (nur wenn er aktiv ist) */
	public void save() {
		// In the display state, or without the right to modify, Save is disabled and this call
		// does nothing.
		if (isSaveButtonEnabled()) {
			saveButton_actionPerformed();
		}
	}
}
