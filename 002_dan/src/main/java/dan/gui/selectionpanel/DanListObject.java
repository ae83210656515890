package dan.gui.selectionpanel;

/** Eintrag einer Auswahlliste, der zu einer Gruppe (DanListGroupObject) gehoeren kann */
public class DanListObject {

	private final Object iListObject;
	private DanListGroupObject iGroup;

	public DanListObject(Object pListObject) {
		iListObject = pListObject;
	}

	/** Das eigentliche Objekt des Eintrags */
	public Object getListObject() {
		return iListObject;
	}

	/** Die Gruppe, null ohne */
	public DanListGroupObject getGroup() {
		return iGroup;
	}

	/**
	 * Package-private, so only add and remove of DanListGroupObject change the group.
	 */
	void setGroup(DanListGroupObject pGroup) {
		iGroup = pGroup;
	}

	@Override
	public String toString() {
		// This text is also what the sorted model compares when no comparator applies.
		return String.valueOf(iListObject);
	}
}
