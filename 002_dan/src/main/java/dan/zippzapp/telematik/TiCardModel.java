/*
 * Combo box model that reads straight from the list passed to the constructor, so the caller's
 * later changes to that list show without a requery.
 */
package dan.zippzapp.telematik;

import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.telematik.TiCard;

import java.util.ArrayList;

/** Auswahl einer Karte; zeigt immer den aktuellen Inhalt der uebergebenen Liste */
public class TiCardModel extends DanMutableComboBoxModel
{
	private final ArrayList<TiCard> iCards;

	public TiCardModel(ArrayList<TiCard> pCards)
	{
		iCards = pCards;
	}

	@Override
	public int getSize()
	{
		// A null list reports size 0.
		return iCards == null ? 0 : iCards.size();
	}

	@Override
	public Object getElementAt(int pIndex)
	{
		return iCards.get(pIndex);
	}

	@Override
	public int getIndexOf(Object pObject)
	{
		// Matches by equals and returns -1 for an object not in the list.
		return iCards.indexOf(pObject);
	}
}
