package dan.controlling.basic.dialog;

import java.awt.Window;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Eingabedialog aelterer Form: die Dialogklasse baut ihren Inhalt selbst. Unterklassen haben den
 * Konstruktor (Window, BasicController, ResourceBundle, BusinessObject pDatensatz, Object pParameter);
 * ohne Datensatz wird ein neuer erfasst.
 */
public abstract class BasicOldInputDialog extends BasicDialog {

	protected final ResourceBundle iResources;

	public BasicOldInputDialog(Window pOwner, BasicController pController, ResourceBundle pResources, String pTitle) {
		super(pOwner, pController, pTitle);
		iResources = pResources;
	}

	/** Oeffnet den Dialog; nach dem Schliessen wird die Maske neu geladen */
	public static void start(Window pOwner, BasicController pController, ResourceBundle pResources,
			Class<? extends BasicOldInputDialog> pDialogClass, BusinessObject pBusinessObject, Object pParameter) {
		try {
			// Subclasses need a public constructor with exactly these five parameter types;
			// otherwise getConstructor throws and only the error message appears.
			BasicOldInputDialog lDialog = pDialogClass
					.getConstructor(Window.class, BasicController.class, ResourceBundle.class, BusinessObject.class, Object.class)
					.newInstance(pOwner, pController, pResources, pBusinessObject, pParameter);
			pController.addCurrentDialog(lDialog);
			lDialog.show();
			// Skipped when construction or show throws, so the mask is then not reloaded.
			pController.dialogFinished(BasicController.DIALOG_CLOSE_REFRESH_NORMAL);
		} catch (Exception pEx) {
			pController.findAndShowErrorMessage(pEx);
		}
	}
}
