package dan.application.frame;

import dan.controlling.basic.BasicController;

/** Liefert den aktiven Controller des Hauptfensters */
public interface DanAppFrameControllerHandler {

	/**
	 * The controller of the mask currently shown in the main window.
	 */
	BasicController getController();
}
