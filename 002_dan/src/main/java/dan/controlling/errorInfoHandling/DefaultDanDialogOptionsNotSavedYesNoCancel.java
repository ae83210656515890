/*
 * Builds the same unsaved-data warning (type 1), with owner, text and title from the controller.
 * It offers YES, NO and CANCEL in that order, preselects YES, and has no icon or exception.
 */
package dan.controlling.errorInfoHandling;

import dan.controlling.AbstractController;

/** Warnung "nicht gespeichert" mit Ja / Nein / Abbrechen */
public class DefaultDanDialogOptionsNotSavedYesNoCancel extends DefaultDanDialogOptions {

	public DefaultDanDialogOptionsNotSavedYesNoCancel(AbstractController pController) {
		super(pController.getBasicWindow(), pController.getNotSavedWarningBody(), pController.getNotSavedWarningTitle(), 1, null,
				new Object[] { AbstractController.YES_OPTION, AbstractController.NO_OPTION, AbstractController.CANCEL_OPTION },
				AbstractController.YES_OPTION, null);
	}
}
