/*
 * After every change, rebuilds the order: top-level entries sorted, each group head followed by
 * its sorted members. Sorting runs inside changed, so each add or remove re-sorts the whole list.
 */
package dan.gui.selectionpanel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Sortierte Liste: Objekte einer Klasse mit ihrem Comparator (addComparator), sonst nach Text.
 * Eintraege einer Gruppe stehen sortiert unter ihrem Gruppenkopf.
 */
public class DanListModelSorted extends DanListModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Insertion order matters: compare uses the first registered class the wrapped object is an
	 * instance of.
	 */
	private final LinkedHashMap<Class<?>, Comparator<Object>> iComparators = new LinkedHashMap<>();

	@SuppressWarnings("unchecked")
	public void addComparator(Class<?> pClass, Comparator<?> pComparator) {
		iComparators.put(pClass, (Comparator<Object>) pComparator);
		// Re-sorts at once so the new comparator applies to the entries already present.
		changed();
	}

	@Override
	protected void changed() {
		ArrayList<Object> lTop = new ArrayList<>();
		for (Object lElement : iElements) {
			// Top level holds plain objects, group heads, and members whose head is not in this
			// list, e.g. a member moved alone to the other list.
			if (!(lElement instanceof DanListObject) || lElement instanceof DanListGroupObject || !iElements.contains(((DanListObject) lElement).getGroup())) {
				lTop.add(lElement);
			}
		}
		lTop.sort(this::compare);
		ArrayList<Object> lSorted = new ArrayList<>();
		for (Object lElement : lTop) {
			lSorted.add(lElement);
			if (lElement instanceof DanListGroupObject) {
				ArrayList<Object> lMembers = new ArrayList<>();
				for (Object lMember : iElements) {
					if (lMember instanceof DanListObject && !(lMember instanceof DanListGroupObject)
							&& lElement.equals(((DanListObject) lMember).getGroup())) {
						lMembers.add(lMember);
					}
				}
				lMembers.sort(this::compare);
				lSorted.addAll(lMembers);
			}
		}
		iElements.clear();
		iElements.addAll(lSorted);
		super.changed();
	}

	private int compare(Object pA, Object pB) {
		Object lA = pA instanceof DanListObject ? ((DanListObject) pA).getListObject() : pA;
		Object lB = pB instanceof DanListObject ? ((DanListObject) pB).getListObject() : pB;
		// A comparator is used only when both wrapped objects have exactly the same class;
		// otherwise, or with null, text order applies.
		if (lA != null && lB != null && lA.getClass() == lB.getClass()) {
			for (Class<?> lClass : iComparators.keySet()) {
				if (lClass.isInstance(lA)) {
					return iComparators.get(lClass).compare(lA, lB);
				}
			}
		}
		// Case-insensitive text order, e.g. "apfel" before "Birne"; null compares as the text
		// "null".
		return String.valueOf(lA).compareToIgnoreCase(String.valueOf(lB));
	}
}
