/*
 * Opens a mask controller by class, and every start variant ends in launch. launch creates the
 * controller through reflection, checks the display right, preselects a record when the start
 * argument is a Long, and picks a controller handler before initialising and showing the mask.
 * REGISTER with an existing main frame lets the frame report the active controller; any other
 * case, including DIALOG, gets a handler fixed to this one controller. Failures show a message at
 * the owner window and return null instead of throwing. update, the developer autostart and the
 * touch menu entry are the remaining entry points.
 */
package dan.application;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;

import dan.application.frame.DanAppFrameControllerHandler;
import dan.controlling.AbstractController;
import dan.controlling.DanController.DISPLAY_TYPE;
import dan.controlling.basic.BasicController;
import dan.touch.TCache;
import dan.util.DanMethod;
import dan.util.NeueWertErfasser;
import dan.util.TMaskeHandler;

/**
 * Startet Masken: als Register im Hauptfenster oder als (modaler) Dialog ueber einem Fenster.
 */
public class ApplicationProgrammLauncher {

	public static BasicController start(Class<?> pController, boolean pWhileModal) {
		return start(pController, null, null, null, pWhileModal);
	}

	public static BasicController start(Class<?> pController, ArrayList<DanMethod> pMethods, boolean pWhileModal) {
		return start(pController, null, null, pMethods, pWhileModal);
	}

	/** pWhileModal: als modaler Dialog ueber pOwner, sonst als Register im Hauptfenster */
	public static BasicController start(Class<?> pController, Window pOwner, Object pStartArguments,
			ArrayList<DanMethod> pMethods, boolean pWhileModal) {
		// Example: pWhileModal true gives DISPLAY_TYPE.DIALOG and false gives REGISTER; the bounds
		// stay null.
		return start(pController, pOwner, pStartArguments, pMethods, pWhileModal ? DISPLAY_TYPE.DIALOG : DISPLAY_TYPE.REGISTER,
				null);
	}

	/** pStartArguments: eine Id (Long) waehlt den Datensatz vor */
	public static BasicController start(Class<?> pController, Window pOwner, Object pStartArguments,
			ArrayList<DanMethod> pMethods, DISPLAY_TYPE pType, Rectangle pBounds) {
		return launch(pController, pOwner, null, pStartArguments, pMethods, pType, pBounds);
	}

	/** Startet eine Maske zur Erfassung eines neuen Wertes (pNeueWertErfasser uebernimmt ihn beim Schliessen) */
	public static BasicController startMaske(Class<?> pController, Window pOwner, NeueWertErfasser pNeueWertErfasser,
			ArrayList<DanMethod> pMethods, boolean pWhileModal) {
		return launch(pController, pOwner, pNeueWertErfasser, null, pMethods,
				pWhileModal ? DISPLAY_TYPE.DIALOG : DISPLAY_TYPE.REGISTER, null);
	}

	private static BasicController launch(Class<?> pController, Window pOwner, NeueWertErfasser pNeueWertErfasser,
			Object pStartArguments, ArrayList<DanMethod> pMethods, DISPLAY_TYPE pType, Rectangle pBounds) {
		// Without an explicit owner, the application's owner window parents the message boxes and
		// the dialog.
		Window lOwner = pOwner != null ? pOwner : Application.getInstance().getOwner();
		try {
			// Needs a public no-argument constructor. A missing constructor, or a class that is
			// not a BasicController, ends in the catch below.
			final BasicController lController = (BasicController) pController.getConstructor().newInstance();
			if (!lController.isDisplayAllowed()) {
				AbstractController.showInformationMessageBox("Sie haben nicht das Recht, diese Maske zu öffnen.", lOwner);
				return null;
			}
			// Any other argument type, including null, leaves the default id unset.
			if (pStartArguments instanceof Long) {
				lController.setDefaultId((Long) pStartArguments);
			}
			ApplicationFrame lFrame = Application.getInstance().getApplicationFrame();
			// Without a main frame, even a REGISTER request falls back to the handler bound to
			// this controller alone.
			if (pType == DISPLAY_TYPE.REGISTER && lFrame != null) {
				lController.setControllerHandler(new DefaultControllerManager(lFrame));
			} else {
				lController.setControllerHandler(new DanAppFrameControllerHandler() {
					@Override
					public BasicController getController() {
						return lController;
					}
				});
			}
			lController.initBasicVerwalten(lOwner, pNeueWertErfasser, pType, pMethods, pBounds);
			// A null display after init means the mask was not set up, so nothing is shown and
			// null is returned.
			if (lController.getBasicDisplay() == null) {
				return null;
			}
			lController.showBasicVerwalten(pMethods);
			return lController;
		} catch (Exception pEx) {
			AbstractController.showErrorMessage(pEx, lOwner);
			return null;
		}
	}

	/** Macht pController zum aktiven Controller des Hauptfensters (null: keiner) */
	public static void update(BasicController pController) {
		if (Application.isInstance() && Application.getInstance().getApplicationFrame() != null) {
			Application.getInstance().getApplicationFrame().setController(pController);
		}
	}

	/** Entwickler-Autostart einer Maske ueber ihren Klassennamen */
	public static void developerAutostart(String pControllerClass) throws ClassNotFoundException {
		// An unknown class name throws ClassNotFoundException to the caller; every other start
		// failure is reported by launch.
		start(Class.forName(pControllerClass), false);
	}

	/** Menue-Eintrag, der die Touch-Oberflaeche startet */
	public static TouchMenuDef buildTouchMenuDef(Window pOwner) {
		return new TouchMenuDef();
	}

	public static class TouchMenuDef {
		public void menuClicked() {
			TCache.setCurrentMaskeClass(TMaskeHandler.getInstance().getScreensaver());
			TCache.startMaske();
		}
	}
}
