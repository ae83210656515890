/*
 * A check box whose generic value is a Boolean. Any value other than Boolean.TRUE, including null,
 * unchecks it.
 */
package dan.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class DanCheckBox extends JCheckBox implements DanGuiEditElement {

	public DanCheckBox() {
		super();
	}

	public DanCheckBox(String pText) {
		super(pText);
	}

	/** Ein Klick auf das Label schaltet die CheckBox um */
	public void connectLabel(JLabel pLabel) {
		pLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent pEvent) {
				// A click on the label of a disabled box does nothing. doClick fires the box's
				// normal action listeners.
				if (isEnabled()) {
					doClick();
				}
			}
		});
	}

	@Override
	public void setPreferredValue(Object pValue) {
		setSelected(Boolean.TRUE.equals(pValue));
	}

	@Override
	public Object getPreferredValue() {
		return Boolean.valueOf(isSelected());
	}

	@Override
	public void clearValue() {
		setSelected(false);
	}
}
