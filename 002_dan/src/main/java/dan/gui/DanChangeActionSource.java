package dan.gui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Meldet jede Textaenderung eines Eingabefeldes als ActionEvent (fuer den Speichern-Status der Masken).
 */
public class DanChangeActionSource implements DocumentListener {

	private final Runnable iFire;

	public DanChangeActionSource(Runnable pFire) {
		iFire = pFire;
	}

	@Override
	public void insertUpdate(DocumentEvent pEvent) {
		// setText fires a remove and then an insert, so one replacement can run iFire twice.
		iFire.run();
	}

	@Override
	public void removeUpdate(DocumentEvent pEvent) {
		iFire.run();
	}

	/**
	 * Attribute changes are not reported; only inserted or removed text counts.
	 */
	@Override
	public void changedUpdate(DocumentEvent pEvent) {
	}
}
