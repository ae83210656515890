/*
 * Runs an XRechnung export as a DanProgressRunner task: construct writes the file through the
 * handler, finished reports its file name, and startProgress shows an exception that ends up as
 * the return value.
 */
package dan.finanz.rechnungReport.xRechnung;

import dan.controlling.basic.BasicController;
import dan.gui.progressbar.DanProgressRunner;

/** Schreibt eine XRechnung im Hintergrund; danach der Hinweis auf die Datei oder der Fehler */
public class XRechnungProgressRunner extends DanProgressRunner {

	private final XRechnungHandler iHandler;

	public XRechnungProgressRunner(BasicController pController, XRechnungHandler pHandler) {
		super(pController, pController.getBasicWindow());
		iHandler = pHandler;
	}

	@Override
	public void construct() throws Exception {
		setDisplayText("XRechnung");
		iHandler.export();
	}

	@Override
	public void finished() throws Exception {
		iController.showInformationMessageBox("Die XRechnung wurde gespeichert: " + iHandler.getDateiname());
	}

	@Override
	public void startProgress() {
		super.startProgress();
		// The check runs only after super.startProgress has returned, and an Exception left as the
		// return value is shown as an error message.
		if (getReturn() instanceof Exception) {
			iController.findAndShowErrorMessage((Exception) getReturn());
		}
	}
}
