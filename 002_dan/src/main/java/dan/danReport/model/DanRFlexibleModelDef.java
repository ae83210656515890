package dan.danReport.model;

import dan.project.reporter.core.model.implementation.DanRModelDefDefault;

/** Frei zusammengestellte Modell-Definition; als Spalte eines anderen Modells ein Untermodell. */
public class DanRFlexibleModelDef extends DanRModelDefDefault {

	public DanRFlexibleModelDef(String pUniqueName) {
		super(pUniqueName);
	}

	/**
	 * @param pBeschreibung, pFormat, pOhneKopf werden von den Aufrufern nur mit dem Namen, null
	 *            und false belegt und nicht ausgewertet
	 */
	public DanRFlexibleModelDef(String pName, String pBeschreibung, boolean pVisible, int pWidth, Object pFormat, String pUniqueName,
			boolean pOhneKopf) {
		// Only the name, unique name and width reach the base class; the description, format and
		// header flag are dropped.
		super(pName, pUniqueName, pWidth);
		setVisible(pVisible);
	}
}
