package dan.gui.buttongroup;

import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

import dan.gui.DanRadioButton;

/** Gruppe von Knoepfen, von denen hoechstens einer gewaehlt ist */
public class DanButtonGroup extends ButtonGroup {

	/** Datenobjekt des gewaehlten Knopfes (DanRadioButton), sonst null */
	public Object getDataObjectFromActiveElement() {
		for (Enumeration<AbstractButton> lButtons = getElements(); lButtons.hasMoreElements();) {
			AbstractButton lButton = lButtons.nextElement();
			// A selected button that is not a DanRadioButton gives null, as does no selection.
			if (lButton.isSelected() && lButton instanceof DanRadioButton) {
				return ((DanRadioButton) lButton).getDataObject();
			}
		}
		return null;
	}
}
