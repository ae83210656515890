package dan.gui;

/** Anzeige des gewaehlten Werts einer ComboBox mit dem Text aus updateText */
public abstract class DanCellRendererUniReturn extends DanCellRenderer {

	/**
	 * Adds nothing to DanCellRenderer. Subclasses supply updateText.
	 */
	private static final long serialVersionUID = 1L;
}
