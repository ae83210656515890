package dan.application.frame;

import java.awt.Window;

/** Liefert das Fenster, dem Meldungen und Dialoge gehoeren */
public interface DanAppFrameOwnerHandler {

	/**
	 * The owner passed to dialogs so they belong to the main window.
	 */
	Window getDanAppOwner();
}
