package dan.gui.renderer;

import javax.swing.table.DefaultTableCellRenderer;

/** Tabellenzelle mit dem Text des Werts; Unterklassen passen setValue an */
public class DanDefaultTableRenderer extends DefaultTableCellRenderer {

	/**
	 * Adds nothing yet; it is the common base for table renderers.
	 */
	private static final long serialVersionUID = 1L;
}
