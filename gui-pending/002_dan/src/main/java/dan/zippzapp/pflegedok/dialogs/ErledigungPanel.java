package dan.zippzapp.pflegedok.dialogs;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialogPanel;

/**
 * Dialog-Inhalt zum Erledigen einer Massnahmen-Durchfuehrung; der Controller protokolliert dessen
 * Speichern (Durchfuehrungs-Logger). Die Eingabefelder bringt die Pflegedokumentation mit.
 */
public abstract class ErledigungPanel extends BasicInputDialogPanel {

	public ErledigungPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
	}
}
