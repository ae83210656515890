package dan.zippzapp.pflegedok.dialogs;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialogPanel;

/**
 * Gemeinsame Basis der Berichte-Dialoge; der Controller protokolliert deren Speichern
 * (einfacher Durchfuehrungs-Logger).
 */
public abstract class BerichteAbstractPanel extends BasicInputDialogPanel {

	/**
	 * Passes controller and resources through unchanged; the class declares no behaviour of its
	 * own.
	 */
	public BerichteAbstractPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
	}
}
