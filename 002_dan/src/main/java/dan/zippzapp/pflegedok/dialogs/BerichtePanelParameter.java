package dan.zippzapp.pflegedok.dialogs;

/** Parameter des Berichte-Dialogs: darf der Bericht bearbeitet werden? */
public class BerichtePanelParameter {

	private final boolean iModifyRights;

	/**
	 * Package-private, so other packages get instances only through BerichtePanelParameterFactory.
	 */
	BerichtePanelParameter(boolean pModifyRights) {
		iModifyRights = pModifyRights;
	}

	public boolean isModifyRights() {
		return iModifyRights;
	}
}
