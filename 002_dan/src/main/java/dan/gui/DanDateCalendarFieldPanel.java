/*
 * A date entry made of a text field and a calendar button, laid out without margins. getDate
 * parses the trimmed text into a DanDate and rethrows a parse failure with this panel attached,
 * while getPreferredValue turns that failure into null. The button opens a popup month grid for
 * the entered date, or for today when the field is empty or invalid. The arrows refill the same
 * popup with the previous or next month, and a day button writes its date into the field and
 * closes the popup.
 */
package dan.gui;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.time.LocalDate;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import dan.exceptionHandling.DanDateException;
import dan.util.DanDate;

/**
 * Datumsfeld (dd.MM.yyyy) mit Kalender-Knopf zur Auswahl eines Tages.
 */
public class DanDateCalendarFieldPanel extends DanPanel implements DanGuiEditElement {

	private final DanTextField iTextField = new DanTextField();
	private final DanButton iCalendarButton;

	public DanDateCalendarFieldPanel() {
		super();
		setSubPanel();
		iCalendarButton = GUIFactory.getButtonImage("calendar.gif", "Kalender", pEvent -> showCalendar());
		GUIFactory.setComponentSize(iCalendarButton, GUIFactory.STANDARD_FIELD_HEIGHT, GUIFactory.STANDARD_FIELD_HEIGHT);
		addToPanel(iTextField, 0, 0, 1, 1, HORIZONTAL);
		addToPanel(iCalendarButton, 1, 0, 1, 1, NONE);
	}

	public DanTextField getTextField() {
		return iTextField;
	}

	/** Liefert das eingegebene Datum, null bei leerem Feld */
	public DanDate getDate() throws DanDateException {
		String lText = iTextField.getText().trim();
		if (lText.isEmpty()) {
			return null;
		}
		try {
			return new DanDate(lText);
		} catch (DanDateException pEx) {
			throw new DanDateException(lText, this);
		}
	}

	public void setDate(DanDate pDate) {
		iTextField.setText(pDate == null ? "" : pDate.toDateString());
	}

	public void setText(String pText) {
		iTextField.setText(pText);
	}

	public String getText() {
		return iTextField.getText();
	}

	public void addActionListener(ActionListener pListener) {
		iTextField.addActionListener(pListener);
	}

	@Override
	public synchronized void addFocusListener(FocusListener pListener) {
		// The field is still null while superclass construction runs, so listeners added then stay
		// on the panel. Later listeners go to the text field, which is the part that takes the
		// focus.
		if (iTextField == null) {
			super.addFocusListener(pListener);
		} else {
			iTextField.addFocusListener(pListener);
		}
	}

	@Override
	public void setEnabled(boolean pEnabled) {
		super.setEnabled(pEnabled);
		iTextField.setEnabled(pEnabled);
		iCalendarButton.setEnabled(pEnabled);
	}

	@Override
	public void requestFocus() {
		iTextField.requestFocus();
	}

	@Override
	public void setPreferredValue(Object pValue) {
		setDate((DanDate) pValue);
	}

	@Override
	public Object getPreferredValue() {
		try {
			return getDate();
		} catch (DanDateException pEx) {
			return null;
		}
	}

	@Override
	public void clearValue() {
		iTextField.setText("");
	}

	private void showCalendar() {
		LocalDate lStart;
		try {
			DanDate lDate = getDate();
			lStart = lDate == null ? LocalDate.now() : LocalDate.of(lDate.getYear(), lDate.getMonth(), lDate.getDay());
		} catch (DanDateException pEx) {
			lStart = LocalDate.now();
		}
		JPopupMenu lPopup = new JPopupMenu();
		// Only the first of the month is passed on, because the grid and the arrow navigation work
		// month by month.
		fillMonth(lPopup, lStart.withDayOfMonth(1));
		lPopup.show(iCalendarButton, 0, iCalendarButton.getHeight());
	}

	private void fillMonth(JPopupMenu pPopup, LocalDate pFirst) {
		// The popup is emptied first because the arrow buttons refill this same popup.
		pPopup.removeAll();
		JPanel lHead = new JPanel(new java.awt.BorderLayout());
		JButton lPrev = new JButton("<");
		JButton lNext = new JButton(">");
		lPrev.addActionListener(pEvent -> fillMonth(pPopup, pFirst.minusMonths(1)));
		lNext.addActionListener(pEvent -> fillMonth(pPopup, pFirst.plusMonths(1)));
		lHead.add(lPrev, java.awt.BorderLayout.WEST);
		lHead.add(new JLabel(String.format("%02d.%d", pFirst.getMonthValue(), pFirst.getYear()), SwingConstants.CENTER),
				java.awt.BorderLayout.CENTER);
		lHead.add(lNext, java.awt.BorderLayout.EAST);
		JPanel lDays = new JPanel(new GridLayout(0, 7));
		for (String lName : new String[] { "Mo", "Di", "Mi", "Do", "Fr", "Sa", "So" }) {
			lDays.add(new JLabel(lName, SwingConstants.CENTER));
		}
		// Empty cells pad the row up to the weekday of the first, where getValue runs from 1 for
		// Monday to 7 for Sunday. A month starting on Wednesday (3) gets two blanks, under Mo and
		// Di.
		for (int i = 1; i < pFirst.getDayOfWeek().getValue(); i++) {
			lDays.add(new JLabel());
		}
		for (int lDay = 1; lDay <= pFirst.lengthOfMonth(); lDay++) {
			final LocalDate lDate = pFirst.withDayOfMonth(lDay);
			JButton lButton = new JButton(String.valueOf(lDay));
			lButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
			lButton.addActionListener(pEvent -> {
				pPopup.setVisible(false);
				setDate(new DanDate(lDate.getDayOfMonth(), lDate.getMonthValue(), lDate.getYear()));
			});
			lDays.add(lButton);
		}
		pPopup.add(lHead);
		pPopup.add(lDays);
		// Packing resizes the popup to fit the refilled grid, whose number of rows changes from
		// month to month.
		pPopup.pack();
	}
}
