/*
 * After a user or client change, refreshes the active frame title through Application and, when a
 * main frame exists, its user display.
 */
package dan.application;

import dan.application.frame.DanAppFrameUserHandler;

/** Nach Benutzer- oder Mandantenwechsel: Fenstertitel und Statuszeile des Hauptfensters */
public class DefaultUserHandler implements DanAppFrameUserHandler {

	private final Application iApplication;

	public DefaultUserHandler(Application pApplication) {
		iApplication = pApplication;
	}

	@Override
	public void refreshUser() {
		// The title is set even without a main frame; only the frame refresh needs the null check.
		iApplication.setActiveFrameTitle();
		if (iApplication.getApplicationFrame() != null) {
			iApplication.getApplicationFrame().refreshUser();
		}
	}
}
