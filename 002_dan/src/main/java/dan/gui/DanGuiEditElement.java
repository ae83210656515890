package dan.gui;

import java.awt.event.ActionListener;

import dan.exceptionHandling.DanException;

/**
 * Eingabeelement, dessen Wert allgemein gesetzt und gelesen werden kann.
 */
public interface DanGuiEditElement {

	/**
	 * null means empty: the implementations shown display nothing and read an empty field back as
	 * null.
	 */
	void setPreferredValue(Object pValue);

	Object getPreferredValue() throws DanException;

	void clearValue();

	void setEnabled(boolean pEnabled);

	void requestFocus();

	/** Meldet Aenderungen des Werts */
	void addActionListener(ActionListener pListener);
}
