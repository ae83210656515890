/*
 * Forwards activation, deactivation and closing of a display window to that display's controller.
 * The controller is read from the display at each event, so a display whose controller cleanUp has
 * set to null is ignored. Activation and deactivation also skip a controller that reports
 * isCleanUp.
 */
package dan.controlling.basic.display;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import dan.controlling.basic.BasicController;
import dan.controlling.errorInfoHandling.ErrorHandling;

/**
 * Verbindet ein Maskenfenster mit seinem Controller: Aktivieren, Deaktivieren und Schliessen
 * (mit Rueckfrage bei ungespeicherten Daten).
 */
class BasicDisplayWindowHandler extends WindowAdapter {

	private final BasicDisplay iDisplay;

	BasicDisplayWindowHandler(BasicDisplay pDisplay) {
		iDisplay = pDisplay;
	}

	@Override
	public void windowActivated(WindowEvent pEvent) {
		BasicController lController = iDisplay.iController;
		if (lController != null && !lController.isCleanUp()) {
			lController.displayActivate();
		}
	}

	@Override
	public void windowDeactivated(WindowEvent pEvent) {
		BasicController lController = iDisplay.iController;
		if (lController != null && !lController.isCleanUp()) {
			lController.displayDeactivate();
		}
	}

	@Override
	public void windowClosing(WindowEvent pEvent) {
		BasicController lController = iDisplay.iController;
		// Closing checks only for a missing controller, not for isCleanUp.
		if (lController == null) {
			return;
		}
		try {
			lController.basicDisplayDialogClosingEvent();
			lController.requestForClose(lController::displayCloseWithWrappedException);
		} catch (RuntimeException pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
		}
	}
}
