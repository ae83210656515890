/*
 * Panel with a Ja and a Nein radio button in one ButtonGroup, giving a three-state value: yes, no
 * or none. Clicks on either button are re-fired to the panel's own listener list with the panel as
 * source, so listeners see a single component. Programmatic changes go through setSelected and
 * clearSelection, which raise no action events.
 */
package dan.gui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.EventListenerList;

/**
 * Auswahl Ja / Nein; ohne Auswahl ist der Wert null.
 */
public class DanYesNoOptionGroup extends JPanel implements DanGuiEditElement {

	private final JRadioButton iYes = new JRadioButton("Ja");
	private final JRadioButton iNo = new JRadioButton("Nein");
	private final ButtonGroup iGroup = new ButtonGroup();
	/**
	 * Separate from the panel's component listeners; only addActionListener fills it and only
	 * fireActionPerformed reads it.
	 */
	private final EventListenerList iActionListeners = new EventListenerList();

	public DanYesNoOptionGroup() {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		iGroup.add(iYes);
		iGroup.add(iNo);
		add(iYes);
		add(iNo);
		// One shared listener; which button was clicked is not passed on, so listeners read
		// getValue.
		ActionListener lForward = pEvent -> fireActionPerformed();
		iYes.addActionListener(lForward);
		iNo.addActionListener(lForward);
	}

	public void addActionListener(ActionListener pListener) {
		iActionListeners.add(ActionListener.class, pListener);
	}

	private void fireActionPerformed() {
		// Empty action command; listeners identify the sender by getSource.
		ActionEvent lEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
		for (ActionListener lListener : iActionListeners.getListeners(ActionListener.class)) {
			lListener.actionPerformed(lEvent);
		}
	}

	/** Waehlt Ja; wie JRadioButton.setSelected ohne Meldung an die ActionListener */
	public void setYesButton() {
		iYes.setSelected(true);
	}

	/** Waehlt Nein; wie JRadioButton.setSelected ohne Meldung an die ActionListener */
	public void setNoButton() {
		iNo.setSelected(true);
	}

	public boolean isYesSelected() {
		return iYes.isSelected();
	}

	public boolean isNoSelected() {
		return iNo.isSelected();
	}

	/** Hebt die Auswahl auf */
	public void clearOptions() {
		// ButtonGroup.clearSelection is needed, since a grouped radio button cannot be deselected
		// with setSelected(false) to leave both unselected.
		iGroup.clearSelection();
	}

	/** true = Ja, false = Nein, null = keine Auswahl */
	public void setValue(Boolean pValue) {
		if (pValue == null) {
			clearOptions();
		} else if (pValue) {
			iYes.setSelected(true);
		} else {
			iNo.setSelected(true);
		}
	}

	public Boolean getValue() {
		if (iYes.isSelected()) {
			return Boolean.TRUE;
		}
		if (iNo.isSelected()) {
			return Boolean.FALSE;
		}
		return null;
	}

	@Override
	public void setPreferredValue(Object pValue) {
		setValue((Boolean) pValue);
	}

	@Override
	public Object getPreferredValue() {
		return getValue();
	}

	@Override
	public void clearValue() {
		clearOptions();
	}

	/**
	 * Disabling the panel alone leaves its child buttons clickable, so both buttons follow.
	 */
	@Override
	public void setEnabled(boolean pEnabled) {
		super.setEnabled(pEnabled);
		iYes.setEnabled(pEnabled);
		iNo.setEnabled(pEnabled);
	}

	/**
	 * Focus goes to Nein only when it is selected; otherwise, including when nothing is selected,
	 * it goes to Ja.
	 */
	@Override
	public void requestFocus() {
		(iNo.isSelected() ? iNo : iYes).requestFocus();
	}

	/**
	 * Copied to both buttons because hovering over a button shows that button's own tooltip, not
	 * the panel's.
	 */
	@Override
	public void setToolTipText(String pText) {
		super.setToolTipText(pText);
		iYes.setToolTipText(pText);
		iNo.setToolTipText(pText);
	}
}
