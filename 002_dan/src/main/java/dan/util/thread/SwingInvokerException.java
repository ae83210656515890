package dan.util.thread;

import dan.controlling.AbstractController;

/** Zeigt eine in einem Hintergrund-Thread aufgetretene Exception im EDT an */
public class SwingInvokerException extends DanSwingInvoker {

	private final AbstractController iController;
	private final Exception iException;

	public SwingInvokerException(AbstractController pController, Exception pException) {
		iController = pController;
		iException = pException;
	}

	@Override
	public void construct() {
		// Start this through invokeLater or runInSwingThread, so the message appears in the EDT
		// and not in the failing thread.
		iController.findAndShowErrorMessage(iException);
	}
}
