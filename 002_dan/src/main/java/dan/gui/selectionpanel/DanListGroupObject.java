/*
 * A group head with its member entries; adding sets each member's back-reference, which the sorted
 * model and the selection panel use to keep members under and with their head.
 */
package dan.gui.selectionpanel;

import java.util.ArrayList;
import java.util.Objects;

/** Gruppenkopf einer Auswahlliste mit seinen Eintraegen; gleich ist, was dasselbe Objekt gruppiert */
public class DanListGroupObject extends DanListObject {

	private final ArrayList<DanListObject> iMembers = new ArrayList<>();

	public DanListGroupObject(Object pListObject) {
		super(pListObject);
	}

	public void add(DanListObject pMember) {
		iMembers.add(pMember);
		pMember.setGroup(this);
	}

	public void remove(DanListObject pMember) {
		// The back-reference is cleared only when the member was really in the list.
		if (iMembers.remove(pMember)) {
			pMember.setGroup(null);
		}
	}

	public int getGroupSize() {
		return iMembers.size();
	}

	ArrayList<DanListObject> getMembers() {
		return iMembers;
	}

	@Override
	public boolean equals(Object pOther) {
		// Two heads are equal when they wrap equal objects, so a member counts for any head of the
		// same object.
		return pOther instanceof DanListGroupObject && Objects.equals(getListObject(), ((DanListGroupObject) pOther).getListObject());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getListObject());
	}
}
