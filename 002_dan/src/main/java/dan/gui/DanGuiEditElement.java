package dan.gui;

/**
 * Eingabeelement, dessen Wert allgemein gesetzt und gelesen werden kann.
 */
public interface DanGuiEditElement {

	void setPreferredValue(Object pValue);

	Object getPreferredValue();

	void clearValue();

	void setEnabled(boolean pEnabled);
}
