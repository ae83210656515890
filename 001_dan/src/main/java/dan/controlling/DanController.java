package dan.controlling;

import dan.application.ApplicationSimpleController;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Controller einer Maske, wie ihn die Fehlerbehandlung anspricht; ApplicationProgrammLauncher startet ihn.
 */
public interface DanController extends ApplicationSimpleController {

	/** Art, wie eine Maske angezeigt wird */
	enum DISPLAY_TYPE {
		/** eigener (modaler) Dialog */
		DIALOG,
		/** Panel in einem fremden Container */
		PANEL,
		/** Register im Hauptfenster */
		REGISTER,
		/** eigenes Fenster */
		ONE_FRAME
	}

	/** Feste Position des Registers einer Maske im Hauptfenster */
	enum FIXED_TAG {
		/** immer als erstes Register */
		ERSTES
	}

	/** Laedt den angezeigten Datensatz neu */
	void refreshBusinessObject();

	/** Entfernt einen von anderer Seite geloeschten Datensatz aus der Maske */
	void removeDeletedBusinessObject(BusinessObject pBusinessObject);

	/** Setzt den Fokus auf das Feld, das die Exception ausgeloest hat */
	void requestFocusOnPanel(DanFieldValidationException pEx);

	boolean isModifyAllowed();

	/**
	 * doTransactionSaving always passes false for pWhileClosing.
	 */
	void save(boolean pWhileClosing);

	void setSaveDetailDataButtonStatus(boolean pStatus);

	void showInformationMessageBox(String pMessage);

	/** Darf die Maske bearbeitet werden? Sonst wird gemeldet, dass das Recht fehlt */
	default boolean isEditableWithMessage() {
		if (isModifyAllowed()) {
			return true;
		}
		// This is reached only without modify permission. The user is told here, so a caller that
		// gets false need not report it again.
		showInformationMessageBox("Sie haben keine Berechtigung, diese Daten zu ändern.");
		return false;
	}

	/** Beginnt (true) oder beendet die Bearbeitung der Detaildaten: sie sind (nicht mehr) zu speichern */
	default void setEditing(boolean pEditing) {
		// The status of the save button simply follows pEditing; there is no other editing state
		// here.
		setSaveDetailDataButtonStatus(pEditing);
	}

	/** Speichert die Maske; ein Register, das selbst speichert, in seiner eigenen Transaktion */
	default void doTransactionSaving() {
		// Implementations that save in their own transaction override this default.
		save(false);
	}
}
