/*
 * Forwards key-holder events to the Application singleton. An inserted key passes its key code to
 * keyErkannt and a removed key calls keyNichtErkannt; both are dropped while
 * Application.getIgnoreKeyHolderChangeEvents() is true.
 */
package dan.application;

import dan.keyreader.events.DanKeyReaderListenerWithStatus;
import dan.keyreader.events.DanKeyReaderSchluessel;

/** Gibt Schluessel-Ereignisse an die Anwendung weiter, solange keine Meldung angezeigt wird */
public class ApplicationKeyReaderListener extends DanKeyReaderListenerWithStatus {

	@Override
	protected void keyInserted(DanKeyReaderSchluessel pSchluessel) {
		// A null key is ignored, so keyErkannt only receives a code from an actual key.
		if (!Application.getIgnoreKeyHolderChangeEvents() && pSchluessel != null) {
			Application.getInstance().keyErkannt(pSchluessel.getKeyCode());
		}
	}

	@Override
	protected void keyRemoved() {
		if (!Application.getIgnoreKeyHolderChangeEvents()) {
			Application.getInstance().keyNichtErkannt();
		}
	}
}
