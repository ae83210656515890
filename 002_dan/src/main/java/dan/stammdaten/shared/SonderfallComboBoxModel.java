/*
 * Holds the caller's collection in its iteration order; it is filled once and no requery is
 * started.
 */
package dan.stammdaten.shared;

import java.util.Collection;

import dan.gui.comboBox.DanMutableComboBoxModel;

/** Auswahl unter den uebergebenen Sonderfaellen */
public class SonderfallComboBoxModel extends DanMutableComboBoxModel {

	public SonderfallComboBoxModel(Collection<?> pSonderfaelle) {
		super();
		addAllElements(pSonderfaelle);
	}
}
