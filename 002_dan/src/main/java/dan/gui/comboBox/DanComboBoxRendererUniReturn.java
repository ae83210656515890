package dan.gui.comboBox;

import dan.gui.DanCellRenderer;

/** Eintraege der Auswahlliste einer ComboBox mit dem Text aus updateText */
public abstract class DanComboBoxRendererUniReturn extends DanCellRenderer {

	/**
	 * Fixed serial version. This class adds no state of its own.
	 */
	private static final long serialVersionUID = 1L;
}
