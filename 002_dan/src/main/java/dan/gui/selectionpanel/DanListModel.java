/*
 * Keeps the entries of one list in an ArrayList; each change method mutates it and then calls
 * changed, which subclasses override to reorder before the view is told.
 */
package dan.gui.selectionpanel;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractListModel;

/** Die Eintraege einer Liste eines DanSelectionPanel */
public class DanListModel extends AbstractListModel<Object> {

	private static final long serialVersionUID = 1L;

	protected final ArrayList<Object> iElements = new ArrayList<>();

	@Override
	public int getSize() {
		return iElements.size();
	}

	@Override
	public Object getElementAt(int pIndex) {
		return iElements.get(pIndex);
	}

	public boolean contains(Object pElement) {
		return iElements.contains(pElement);
	}

	/** Eine Kopie der Eintraege */
	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> getElements() {
		// A copy, so callers can keep it while the model changes, as the panel's reset does across
		// removeAllElements.
		return (ArrayList<T>) new ArrayList<>(iElements);
	}

	public void addElement(Object pElement) {
		iElements.add(pElement);
		changed();
	}

	public void addElements(Collection<?> pElements) {
		iElements.addAll(pElements);
		changed();
	}

	public void removeElement(Object pElement) {
		// Removes only the first equal entry, whereas removeElements drops every entry equal to
		// any given one.
		iElements.remove(pElement);
		changed();
	}

	public void removeElements(Collection<?> pElements) {
		iElements.removeAll(pElements);
		changed();
	}

	public void removeAllElements() {
		iElements.clear();
		changed();
	}

	/** Nach jeder Aenderung: die Anzeige erneuern (Unterklassen ordnen vorher) */
	protected void changed() {
		// Reports the whole list as changed; an end index of Integer.MAX_VALUE covers any size
		// before or after the change.
		fireContentsChanged(this, 0, Integer.MAX_VALUE);
	}
}
