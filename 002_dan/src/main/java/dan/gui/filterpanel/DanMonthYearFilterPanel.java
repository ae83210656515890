package dan.gui.filterpanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.component.BasicComponent;
import dan.gui.DanButton;
import dan.gui.DanPanel;
import dan.util.DanDate;
import dan.util.Uhr;

/**
 * Auswahl eines Monats (Monat und Jahr, Knoepfe fuer den Vor- und Folgemonat). getDate() ist der erste
 * Tag des Monats; jede Aenderung des Monats wird den ActionListenern gemeldet.
 */
public class DanMonthYearFilterPanel extends DanPanel {

	/**
	 * Order must stay January to December, because the list index plus one is the month number in
	 * getDate().
	 */
	private static final String[] MONATE = { "Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August", "September",
			"Oktober", "November", "Dezember" };

	private final JComboBox<String> iMonat = new JComboBox<>(MONATE);
	/**
	 * The range limits the year to 1900 through 2999; the start value 2000 is replaced by setDate
	 * in the constructor.
	 */
	private final JSpinner iJahr = new JSpinner(new SpinnerNumberModel(2000, 1900, 2999, 1));
	private final ArrayList<ActionListener> iListeners = new ArrayList<>();
	private DanDate iLastDate;
	private boolean iOnlyWithoutPopup;
	private boolean iIgnoreEvents;

	public DanMonthYearFilterPanel(BasicController pController) {
		super();
		initDefaultLayout();
		// The "#" pattern shows the year without a grouping separator, for example 2024 rather
		// than 2.024.
		iJahr.setEditor(new JSpinner.NumberEditor(iJahr, "#"));
		DanButton lZurueck = new DanButton("<");
		DanButton lVor = new DanButton(">");
		// Both buttons go through setDate, so a year change at December or January is reported
		// once, with both fields already set.
		lZurueck.addActionListener(pEvent -> setDate(getDate().getPreviousMonth()));
		lVor.addActionListener(pEvent -> setDate(getDate().getNextMonth()));
		iMonat.addActionListener(pEvent -> {
			// With setOnlyFireActionWithoutPopup, selections made while the list is open are held
			// back; closing the popup reports them.
			if (!iOnlyWithoutPopup || !iMonat.isPopupVisible()) {
				aenderung();
			}
		});
		iMonat.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent pEvent) {
				// Closing without a new month reports nothing, because aenderung() drops a month
				// equal to the last one reported.
				if (iOnlyWithoutPopup) {
					aenderung();
				}
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent pEvent) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent pEvent) {
			}
		});
		iJahr.addChangeListener(pEvent -> aenderung());
		addToPanel(lZurueck, 0, 0);
		addToPanel(iMonat, 1, 0);
		addToPanel(iJahr, 2, 0);
		addToPanel(lVor, 3, 0);
		// No listener is registered yet, so this only records the current month; the same month is
		// not reported again until resetLastSelection().
		setDate(Uhr.getTime());
	}

	public void addActionListener(ActionListener pListener) {
		iListeners.add(pListener);
	}

	/** Weiteres Feld (mit Beschriftung vor dem Eingabeelement) */
	public void addToPanel(BasicComponent pComponent, int pX, int pY) {
		// With a label, the label takes column pX and the field pX + 1; without one, the field
		// takes pX.
		int lX = pX;
		if (pComponent.getLabelComponent() != null) {
			addToPanel(pComponent.getLabelComponent(), lX++, pY);
		}
		addToPanel(pComponent.getFieldComponent(), lX, pY);
	}

	/** Der erste Tag des gewaehlten Monats */
	public DanDate getDate() {
		return new DanDate(1, iMonat.getSelectedIndex() + 1, ((Number) iJahr.getValue()).intValue());
	}

	/** Waehlt den Monat von pDate; eine Aenderung wird gemeldet */
	public void setDate(DanDate pDate) {
		// Without this, setting the month alone would report a mixed date, for example January
		// 2023 on the way from December 2023 to January 2024.
		iIgnoreEvents = true;
		try {
			iMonat.setSelectedIndex(pDate.getMonth() - 1);
			iJahr.setValue(Integer.valueOf(pDate.getYear()));
		} finally {
			iIgnoreEvents = false;
		}
		// One report for both fields, and none if the month equals the last one reported.
		aenderung();
	}

	/** Ein Monat, der in der geoeffneten Auswahlliste nur ueberfahren wird, wird erst beim Schliessen gemeldet */
	public void setOnlyFireActionWithoutPopup() {
		iOnlyWithoutPopup = true;
	}

	/** Die naechste Auswahl wird gemeldet, auch wenn sie dem zuletzt gemeldeten Monat gleicht */
	public void resetLastSelection() {
		iLastDate = null;
	}

	private void aenderung() {
		if (iIgnoreEvents) {
			return;
		}
		DanDate lDate = getDate();
		// Only a change of month and year is reported; after resetLastSelection() the next month
		// is always reported.
		if (iLastDate != null && DanDate.isGleicherMonat(iLastDate, lDate)) {
			return;
		}
		iLastDate = lDate;
		ActionEvent lEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "monat");
		// A copy, so a listener may add listeners while the event is delivered.
		for (ActionListener lListener : new ArrayList<>(iListeners)) {
			lListener.actionPerformed(lEvent);
		}
	}
}
