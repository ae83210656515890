package dan.gui.selectionpanel;

/** Entscheidet, ob die Knoepfe eines DanSelectionPanel gerade Eintraege verschieben duerfen */
public interface DanSelectionButtonControll {

	/**
	 * false makes the move buttons do nothing.
	 */
	boolean isButtonEnabled();
}
