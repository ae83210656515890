package dan.keyreader.events;

/**
 * Empfaengt die Ereignisse des Schluessellesers und merkt sich den letzten Zustand und Schluessel.
 */
public abstract class DanKeyReaderListenerWithStatus {

	private volatile DanKeyReaderStatus iLastStatus;
	private volatile DanKeyReaderSchluessel iLastSchluessel;

	/** Vom Leser aufgerufen, wenn sich der Zustand aendert; Entfernen wird nur nach einem erkannten Schluessel gemeldet */
	public final void statusChanged(DanKeyReaderStatus pStatus, DanKeyReaderSchluessel pSchluessel) {
		DanKeyReaderStatus lPrevious = iLastStatus;
		// The new state is stored before the callbacks run, so the getters already return it
		// inside keyInserted and keyRemoved.
		iLastStatus = pStatus;
		iLastSchluessel = pSchluessel;
		// A switch from one key straight to another calls keyInserted again, with no keyRemoved
		// between.
		if (pStatus == DanKeyReaderStatus.SCHLUESSEL_ERKANNT) {
			keyInserted(pSchluessel);
		} else if (lPrevious == DanKeyReaderStatus.SCHLUESSEL_ERKANNT) {
			keyRemoved();
		}
	}

	public DanKeyReaderStatus getLastKeyReaderStatus() {
		return iLastStatus;
	}

	public DanKeyReaderSchluessel getLastKeyReaderSchluessel() {
		return iLastSchluessel;
	}

	protected abstract void keyInserted(DanKeyReaderSchluessel pSchluessel);

	protected abstract void keyRemoved();
}
