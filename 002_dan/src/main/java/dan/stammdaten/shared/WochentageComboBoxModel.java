/*
 * Offers every Wochentag value held by UtilTypAdapter, in the order of its map values; edit rights
 * are always off and nothing is read from the database.
 */
package dan.stammdaten.shared;

import java.util.ArrayList;
import java.util.List;

import dan.util.UtilTypAdapter;
import dan.util.Wochentag;

/** Die Wochentage */
public class WochentageComboBoxModel extends StammdatenComboBoxModel {

	public WochentageComboBoxModel(Object pController, boolean pNullWert) {
		super(pController, false, pNullWert);
		requery();
	}

	@Override
	protected List<?> queryEintraege() {
		return new ArrayList<>(UtilTypAdapter.getAllObjects(Wochentag.class).values());
	}
}
