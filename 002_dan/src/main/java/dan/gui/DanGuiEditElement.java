package dan.gui;

import java.awt.event.ActionListener;

/**
 * Eingabeelement, dessen Wert allgemein gesetzt und gelesen werden kann.
 */
public interface DanGuiEditElement {

	void setPreferredValue(Object pValue);

	Object getPreferredValue();

	void clearValue();

	void setEnabled(boolean pEnabled);

	void requestFocus();

	/** Meldet Aenderungen des Werts */
	void addActionListener(ActionListener pListener);
}
