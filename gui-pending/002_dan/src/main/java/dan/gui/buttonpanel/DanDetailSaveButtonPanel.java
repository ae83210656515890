package dan.gui.buttonpanel;

import dan.controlling.basic.BasicController;

/** Knopfleiste eines Detailbereichs, der selbst gespeichert wird */
public class DanDetailSaveButtonPanel extends DanDetailButtonPanel {

	public DanDetailSaveButtonPanel(BasicController pController) {
		super(pController);
	}

	/** Speichert, als ob der Speichern-Knopf gedrueckt wurde (nur wenn er aktiv ist) */
	public void save() {
		if (isSaveButtonEnabled()) {
			saveButton_actionPerformed();
		}
	}
}
