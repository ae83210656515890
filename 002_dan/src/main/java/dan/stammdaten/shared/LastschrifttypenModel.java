/*
 * Offers every LastschriftTyp value held by UtilTypAdapter; edit rights are always off, and the
 * entries come from memory rather than the database.
 */
package dan.stammdaten.shared;

import java.util.ArrayList;
import java.util.List;

import dan.util.UtilTypAdapter;
import dan.util.lastschrift.LastschriftTyp;

/** Die Arten einer SEPA-Lastschrift */
public class LastschrifttypenModel extends StammdatenComboBoxModel {

	public LastschrifttypenModel(Object pController, boolean pNullWert) {
		super(pController, false, pNullWert);
		requery();
	}

	@Override
	protected List<?> queryEintraege() {
		return new ArrayList<>(UtilTypAdapter.getAllObjects(LastschriftTyp.class).values());
	}
}
