package dan.gui.progressbar;

import dan.util.thread.DanSwingWorker;

/** Hintergrund-Thread eines DanProgressRunner; traegt den Namen der Runner-Klasse */
public class DanProgressSwingWorker extends DanSwingWorker {

	private final DanProgressRunner iRunner;

	public DanProgressSwingWorker(DanProgressRunner pRunner) {
		// The runner's class name is passed on, so the thread can be told apart from other
		// progress threads.
		super("DanProgress", pRunner.getClass().getName());
		iRunner = pRunner;
	}

	/** Klasse des eigentlichen Vorgangs (fuer die Protokollierung laufender Threads) */
	public String getSubClassName() {
		return iRunner.getClass().getName();
	}

	@Override
	public Object construct() {
		// Results and failures are stored in the runner, so the return value here is not used.
		iRunner.runConstruct();
		return null;
	}

	@Override
	public void finished() {
		// Closing the dialog lets startProgress() continue.
		iRunner.closeProgress();
	}
}
