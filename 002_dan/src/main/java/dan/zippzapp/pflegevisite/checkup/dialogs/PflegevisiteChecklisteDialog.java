package dan.zippzapp.pflegevisite.checkup.dialogs;

import java.awt.Window;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicDialog;

/**
 * Basis des Checklisten-Dialogs der Pflegevisite; waehrend er offen ist, frischt der Controller
 * die Maske dennoch auf (refreshBusinessObject).
 */
public abstract class PflegevisiteChecklisteDialog extends BasicDialog {

	/**
	 * Subclasses build the checklist content; this constructor only passes owner, controller and
	 * title on.
	 */
	public PflegevisiteChecklisteDialog(Window pOwner, BasicController pController, String pTitle) {
		super(pOwner, pController, pTitle);
	}
}
