/*
 * Collects the modify-rights flag through a setter and builds a BerichtePanelParameter from it.
 * Being in the same package, it can call that class's package-private constructor.
 */
package dan.zippzapp.pflegedok.dialogs;

/** Baut die Parameter des Berichte-Dialogs. */
public class BerichtePanelParameterFactory {

	private boolean iModifyRights;

	public void setModifyRights(boolean pModifyRights) {
		iModifyRights = pModifyRights;
	}

	public BerichtePanelParameter buildParameter() {
		return new BerichtePanelParameter(iModifyRights);
	}
}
