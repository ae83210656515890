/*
 * Password input that fits the DanGuiEditElement value contract: values go in through toString and
 * come out as a String, and an empty field reads as null.
 */
package dan.gui;

import javax.swing.JPasswordField;

public class DanPasswordField extends JPasswordField implements DanGuiEditElement {

	@Override
	public void setPreferredValue(Object pValue) {
		setText(pValue == null ? "" : pValue.toString());
	}

	@Override
	public Object getPreferredValue() {
		String lText = new String(getPassword());
		return lText.isEmpty() ? null : lText;
	}

	@Override
	public void clearValue() {
		setText("");
	}
}
