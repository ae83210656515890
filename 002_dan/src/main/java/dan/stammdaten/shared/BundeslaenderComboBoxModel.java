/*
 * Lists every Bundesland value held by UtilTypAdapter, in the order of its map values; both flags
 * go straight to the base model and nothing is read from the database.
 */
package dan.stammdaten.shared;

import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.util.Bundesland;
import dan.util.UtilTypAdapter;

/** Auswahl der Bundeslaender */
public class BundeslaenderComboBoxModel extends DanMutableComboBoxModel {

	public BundeslaenderComboBoxModel(Object pController, boolean pAlleWert, boolean pNullWert) {
		super(pController, pAlleWert, pNullWert);
		requery();
	}

	@Override
	protected void requeryInternal() {
		reDoBaseRequery();
		addAllElements(UtilTypAdapter.getAllObjects(Bundesland.class).values());
	}
}
