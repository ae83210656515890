/*
 * A JLabel whose clearValue empties the text and whose getComponent returns the label itself.
 */
package dan.gui;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DanLabel extends JLabel {

	public DanLabel() {
		super();
	}

	public DanLabel(String pText) {
		super(pText);
	}

	public DanLabel(Icon pIcon) {
		super(pIcon);
	}

	public void clearValue() {
		setText("");
	}

	public JComponent getComponent() {
		return this;
	}
}
