/*
 * Radio button carrying an arbitrary data object that a group can read back from the selected
 * button; this class only stores the object and never inspects it.
 */
package dan.gui;

import javax.swing.Icon;
import javax.swing.JRadioButton;

/** Auswahlknopf, der ein Datenobjekt traegt (fuer DanButtonGroup.getDataObjectFromActiveElement) */
public class DanRadioButton extends JRadioButton {

	/**
	 * Null until setDataObject is called.
	 */
	private Object iDataObject;

	public DanRadioButton() {
		super();
	}

	public DanRadioButton(String pText) {
		super(pText);
	}

	public DanRadioButton(String pText, Icon pIcon) {
		super(pText);
		setIcon(pIcon);
	}

	public Object getDataObject() {
		return iDataObject;
	}

	public void setDataObject(Object pDataObject) {
		iDataObject = pDataObject;
	}
}
