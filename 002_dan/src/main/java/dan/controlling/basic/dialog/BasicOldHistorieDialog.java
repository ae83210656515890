package dan.controlling.basic.dialog;

import java.awt.Window;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;

/**
 * Dialog mit der Historie eines Feldes (aeltere Form: die Dialogklasse baut ihren Inhalt selbst).
 * Unterklassen haben den Konstruktor (Window, BasicController, ResourceBundle, Object pParameter).
 */
public abstract class BasicOldHistorieDialog extends BasicDialog {

	protected final ResourceBundle iResources;

	public BasicOldHistorieDialog(Window pOwner, BasicController pController, ResourceBundle pResources, String pTitle) {
		super(pOwner, pController, pTitle);
		iResources = pResources;
	}

	/** Druckt die angezeigte Historie */
	public abstract void printDetailData() throws Exception;

	/** Oeffnet den Historien-Dialog; danach wird die Maske neu geladen */
	public static void start(Window pOwner, BasicController pController, ResourceBundle pResources,
			Class<? extends BasicOldHistorieDialog> pDialogClass, Object pParameter) {
		try {
			// The subclass needs a public constructor with exactly these four parameter types;
			// otherwise getConstructor throws and the error is shown instead of a dialog.
			BasicOldHistorieDialog lDialog = pDialogClass
					.getConstructor(Window.class, BasicController.class, ResourceBundle.class, Object.class)
					.newInstance(pOwner, pController, pResources, pParameter);
			pController.addCurrentDialog(lDialog);
			lDialog.show();
			// Reached only if opening the dialog did not throw; after an error the mask is not
			// reloaded.
			pController.dialogFinished(BasicController.DIALOG_CLOSE_REFRESH_NORMAL);
		} catch (Exception pEx) {
			pController.findAndShowErrorMessage(pEx);
		}
	}
}
