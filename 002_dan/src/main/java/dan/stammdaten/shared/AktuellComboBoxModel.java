/*
 * Offers a fixed choice of three filter strings that callers compare against these constants; each
 * requery rebuilds the base entries and then appends current, former and all, always in that
 * order.
 */
package dan.stammdaten.shared;

import dan.gui.comboBox.DanMutableComboBoxModel;

/** Auswahl, welche Datensaetze gezeigt werden: die aktuellen, die ehemaligen oder alle. */
public class AktuellComboBoxModel extends DanMutableComboBoxModel {

	private static final long serialVersionUID = 1L;

	public static final String AKTUELLE = "Aktuelle";
	public static final String EHEMALIGE = "Ehemalige";
	public static final String ALLE = "Alle";

	public AktuellComboBoxModel(Object pController) {
		super(pController, false, false, true);
	}

	@Override
	protected void requeryInternal() {
		reDoBaseRequery();
		addElement(AKTUELLE);
		addElement(EHEMALIGE);
		addElement(ALLE);
	}
}
