package dan.gui;

import javax.swing.JRadioButton;

public class DanRadioButton extends JRadioButton {

	public DanRadioButton() {
		super();
	}

	public DanRadioButton(String pText) {
		super(pText);
	}
}
