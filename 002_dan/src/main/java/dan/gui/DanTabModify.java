package dan.gui;

/** Register, das selbst entscheidet, ob es geaendert werden darf */
public interface DanTabModify {

	/**
	 * false means the content of this tab must not be changed.
	 */
	boolean isTabModifyAllowed();
}
