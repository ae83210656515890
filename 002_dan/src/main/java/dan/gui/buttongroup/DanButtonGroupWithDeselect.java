package dan.gui.buttongroup;

import javax.swing.ButtonModel;

/** Gruppe, in der auch keiner gewaehlt sein kann: ein Klick auf den gewaehlten Knopf hebt die Wahl auf */
public class DanButtonGroupWithDeselect extends DanButtonGroup {

	@Override
	public void setSelected(ButtonModel pModel, boolean pSelected) {
		// ButtonGroup ignores deselection; here deselecting the selected button clears the group.
		// Deselecting any other button does nothing.
		if (pSelected) {
			super.setSelected(pModel, true);
		} else if (getSelection() == pModel) {
			clearSelection();
		}
	}
}
