package dan.application;

import dan.application.frame.DanAppFrameControllerHandler;
import dan.controlling.basic.BasicController;

/** Controller-Verwaltung des Hauptfensters: der aktive Controller ist der des gewaehlten Registers */
public class DefaultControllerManager implements DanAppFrameControllerHandler {

	private final ApplicationFrame iFrame;

	public DefaultControllerManager(ApplicationFrame pFrame) {
		iFrame = pFrame;
	}

	@Override
	public BasicController getController() {
		return iFrame.getController();
	}
}
