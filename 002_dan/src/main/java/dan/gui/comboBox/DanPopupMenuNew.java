package dan.gui.comboBox;

import javax.swing.JPopupMenu;

/** Kontextmenue eines Feldes (Eintraege mit GUIFactory.getMenuItem). */
public class DanPopupMenuNew extends JPopupMenu {

	/**
	 * Fixed serial version. This class adds no state of its own.
	 */
	private static final long serialVersionUID = 1L;
}
