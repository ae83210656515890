/*
 * Builds a from/to date filter with optional time fields and an optional period combo, and reports
 * each user change to the registered listeners. Programmatic updates set iIgnoreEvents while they
 * fill the fields, then fire a single report. The query getters turn field contents into bounds of
 * a half-open range, and checkDates validates them, turning unreadable input into a validation
 * message.
 */
package dan.gui.filterpanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import dan.controlling.basic.BasicController;
import dan.exceptionHandling.DanValidationException;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanPanel;
import dan.gui.DanTimeField;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.util.DanDate;
import dan.util.Uhr;

/**
 * Filter "von - bis" (Tage, wahlweise mit Uhrzeit) mit Auswahl eines Zeitraums bis heute. Die
 * Abfragegrenzen bilden das halboffene Intervall [von, bis): ohne Uhrzeit endet es mit dem Beginn
 * des Tages nach "bis". Jede Aenderung meldet sich bei den ActionListenern.
 */
public class ZeitFilterPanel extends DanPanel {

	/**
	 * Texts must match the cases in setSelectedPeriod; any other text makes it throw
	 * IllegalArgumentException.
	 */
	private static final String[] ZEITRAEUME = {"1 Tag", "1 Woche", "2 Wochen", "1 Monat", "2 Monate", "6 Monate", "1 Jahr"};

	private final DanDateCalendarFieldPanel iVon = GUIFactory.getFieldDateCalendarPanel(90, null);
	private final DanDateCalendarFieldPanel iBis = GUIFactory.getFieldDateCalendarPanel(90, null);
	/**
	 * Both time fields exist only with pMitUhrzeit, so both are null or both set; setZeitraum
	 * relies on that.
	 */
	private final DanTimeField iVonZeit;
	private final DanTimeField iBisZeit;
	private final DanComboBox2 iZeitraum;
	private final ArrayList<ActionListener> iListener = new ArrayList<>();
	private boolean iVonPflicht;
	private boolean iBisPflicht;
	/**
	 * Days back to today used by clearAll; 1 means today only.
	 */
	private int iDefaultTage = 1;
	/**
	 * Set while the panel fills its own fields, so their listeners do not report each step.
	 */
	private boolean iIgnoreEvents;

	/** pMitUhrzeit: von und bis mit Uhrzeit; pMitZeitraum: mit Auswahl eines Zeitraums */
	public ZeitFilterPanel(BasicController pController, boolean pMitUhrzeit, boolean pMitZeitraum) {
		super();
		initDefaultLayout();
		ActionListener lAenderung = pEvent -> fireAenderung();
		int lX = 0;
		if (pMitZeitraum) {
			DanMutableComboBoxModel lModel = new DanMutableComboBoxModel();
			for (String lZeitraum : ZEITRAEUME) {
				lModel.addElement(lZeitraum);
			}
			iZeitraum = GUIFactory.getFieldComboBox2(lModel, 100, null);
			// No period preselected; the combo listener skips a null selection.
			iZeitraum.setSelectedItem(null);
			iZeitraum.addActionListener(pEvent -> {
				if (!iIgnoreEvents && iZeitraum.getSelectedItem() != null) {
					setSelectedPeriod((String) iZeitraum.getSelectedItem());
				}
			});
			addToPanel(GUIFactory.getLabel("Zeitraum"), lX++, 0);
			addToPanel(iZeitraum, lX++, 0);
		} else {
			iZeitraum = null;
		}
		iVonZeit = pMitUhrzeit ? GUIFactory.getFieldTime(50, null) : null;
		iBisZeit = pMitUhrzeit ? GUIFactory.getFieldTime(50, null) : null;
		addToPanel(GUIFactory.getLabel("von"), lX++, 0);
		addToPanel(iVon, lX++, 0);
		if (iVonZeit != null) {
			addToPanel(iVonZeit, lX++, 0);
			iVonZeit.addActionListener(lAenderung);
		}
		addToPanel(GUIFactory.getLabel("bis"), lX++, 0);
		addToPanel(iBis, lX++, 0);
		if (iBisZeit != null) {
			addToPanel(iBisZeit, lX++, 0);
			iBisZeit.addActionListener(lAenderung);
		}
		// Filler after the last field, stretched horizontally.
		addToPanel(GUIFactory.getDummy(), lX, 0, 1, HORIZONTAL);
		iVon.addActionListener(lAenderung);
		iBis.addActionListener(lAenderung);
	}

	private void fireAenderung() {
		if (iIgnoreEvents) {
			return;
		}
		ActionEvent lEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "zeitfilter");
		for (ActionListener lListener : new ArrayList<>(iListener)) {
			lListener.actionPerformed(lEvent);
		}
	}

	public void addActionListener(ActionListener pListener) {
		iListener.add(pListener);
	}

	public void setVonPflicht(boolean pPflicht) {
		iVonPflicht = pPflicht;
	}

	public void setBisPflicht(boolean pPflicht) {
		iBisPflicht = pPflicht;
	}

	/** Vorgabe (clearAll): die letzten pTage Tage bis heute */
	public void setDefault(int pTage) {
		iDefaultTage = pTage;
	}

	/** Setzt den Filter auf die Vorgabe zurueck */
	public void clearAll() {
		DanDate lHeute = Uhr.getTime().getDatumOhneZeit();
		// Start is iDefaultTage - 1 days back: with 7 the range is the six days before today plus
		// today.
		setZeitraum(lHeute.getPreviousDay(iDefaultTage - 1), lHeute);
	}

	/** Waehlt einen der Zeitraeume (Text wie in der Auswahl) bis heute */
	public void setSelectedPeriod(String pZeitraum) {
		DanDate lHeute = Uhr.getTime().getDatumOhneZeit();
		DanDate lVon;
		switch (pZeitraum) {
			case "1 Tag": lVon = lHeute; break;
			// The range ends today and includes it, so the start goes back one day less than the
			// period: six days for a week.
			case "1 Woche": lVon = lHeute.getPreviousDay(6); break;
			case "2 Wochen": lVon = lHeute.getPreviousDay(13); break;
			case "1 Monat": lVon = lHeute.getNextMonth(-1).getNextDay(); break;
			case "2 Monate": lVon = lHeute.getNextMonth(-2).getNextDay(); break;
			case "6 Monate": lVon = lHeute.getNextMonth(-6).getNextDay(); break;
			case "1 Jahr": lVon = lHeute.getNextMonth(-12).getNextDay(); break;
			default: throw new IllegalArgumentException(pZeitraum);
		}
		if (iZeitraum != null) {
			// Guards the combo's own listener, which would otherwise call setSelectedPeriod again.
			iIgnoreEvents = true;
			iZeitraum.setSelectedItem(pZeitraum);
			iIgnoreEvents = false;
		}
		setZeitraum(lVon, lHeute);
	}

	private void setZeitraum(DanDate pVon, DanDate pBis) {
		iIgnoreEvents = true;
		try {
			iVon.setDate(pVon);
			iBis.setDate(pBis);
			if (iVonZeit != null) {
				// From gets the day's start and to is cleared, so getSelectedBisQuery ends the
				// range at the start of the day after to.
				iVonZeit.setTime(pVon.getStartOfDay());
				iBisZeit.setTime(null);
			}
		} finally {
			iIgnoreEvents = false;
		}
		// One report for the whole change, after the guard is reset.
		fireAenderung();
	}

	public void setSelectedVon(DanDate pVon) {
		iVon.setDate(pVon);
		fireAenderung();
	}

	public void setSelectedBis(DanDate pBis) {
		iBis.setDate(pBis);
		fireAenderung();
	}

	/** Prueft die Eingaben; pLeerErlaubt: auch Pflichtfelder duerfen leer sein */
	public void checkDates(boolean pLeerErlaubt) throws DanValidationException {
		DanDate lVon;
		DanDate lBis;
		try {
			lVon = getSelectedVonQuery();
			lBis = getSelectedBisQuery();
		} catch (RuntimeException pEx) {
			// Unreadable field input, rethrown by datum or zeit as IllegalStateException, becomes
			// this message.
			throw new DanValidationException("Bitte geben Sie ein gültiges Datum ein.");
		}
		// && binds tighter than ||: fails when a required bound is empty.
		if (!pLeerErlaubt && (iVonPflicht && lVon == null || iBisPflicht && lBis == null)) {
			throw new DanValidationException("Bitte geben Sie den Zeitraum (von und bis) an.");
		}
		// Start must be strictly before end; without times, from and to on the same day still
		// pass, since to becomes the next day's start.
		if (lVon != null && lBis != null && !lVon.isSmallerThan(lBis)) {
			throw new DanValidationException("Das Datum \"von\" muss vor dem Datum \"bis\" liegen.");
		}
	}

	/** Beginn des Zeitraums (mit Uhrzeit, sonst Tagesbeginn), null ohne Eingabe */
	public DanDate getSelectedVonQuery() {
		DanDate lVon = datum(iVon);
		if (lVon == null) {
			return null;
		}
		DanDate lZeit = iVonZeit == null ? null : zeit(iVonZeit);
		return lZeit == null ? lVon.getStartOfDay() : lVon.getTime(lZeit);
	}

	/** Ende des Zeitraums (ausschliesslich): die Uhrzeit, ohne Uhrzeit der Beginn des Folgetages */
	public DanDate getSelectedBisQuery() {
		DanDate lBis = datum(iBis);
		if (lBis == null) {
			return null;
		}
		DanDate lZeit = iBisZeit == null ? null : zeit(iBisZeit);
		// Without a time, to = day D gives the start of D + 1, so all of day D lies in the
		// half-open range.
		return lZeit == null ? lBis.getStartOfDay().getNextDay() : lBis.getTime(lZeit);
	}

	private static DanDate datum(DanDateCalendarFieldPanel pFeld) {
		try {
			return pFeld.getDate();
		} catch (Exception pEx) {
			// Checked exceptions from the field are rethrown unchecked so checkDates can catch
			// them as RuntimeException.
			throw new IllegalStateException(pEx);
		}
	}

	private static DanDate zeit(DanTimeField pFeld) {
		try {
			return pFeld.getTime();
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
	}
}
