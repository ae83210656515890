/*
 * Models a named shift whose start and end are stored as "HH:MM" strings, with an optional colour,
 * in SCHICHTEN. Both stored times and any given moment are reduced to minutes since midnight,
 * which lets isTimeInSchicht handle shifts that run past midnight.
 * getCurrentPeriodeWithPreviousSchicht works on the shifts held by the connection. It finds the
 * shift running now, looks one minute before that shift's start to find the preceding shift, and
 * returns the span from that shift's start until now.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Uhr;
import dan.util.ZeitPeriode;

import java.awt.Color;
import java.util.ArrayList;

/** Eine Schicht des Mandanten von Beginn bis Ende (Uhrzeit HH:MM; eine Nachtschicht endet am Folgetag) mit ihrer Farbe. */
public class Schicht extends BusinessObject {

	public static final String SCHICHTEN = "SCHICHTEN";
	public static final String SCHI_BEZEICHNUNG = "SCHI_BEZEICHNUNG";
	public static final String SCHI_BEGINN = "SCHI_BEGINN";
	public static final String SCHI_ENDE = "SCHI_ENDE";
	public static final String SCHI_FARBE = "SCHI_FARBE";

	public Schicht() {
	}

	public Schicht(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SCHICHTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.schicht");
		lTable.setAlias("SCHI");
		lTable.setCorrespondingClass(Schicht.class);
		lTable.addColumn(new ColumnDescription(SCHI_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(SCHI_BEGINN, lTable, false, 5, String.class));
		lTable.addColumn(new ColumnDescription(SCHI_ENDE, lTable, false, 5, String.class));
		lTable.addColumn(new ColumnDescription(SCHI_FARBE, lTable, true, 10, Long.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(SCHI_BEZEICHNUNG);
	}

	private static int minuten(String pUhrzeit) {
		String[] lTeile = pUhrzeit.trim().split(":");
		// Example: " 22:30 " is trimmed and split into "22" and "30", giving 1350; a value without
		// a colon throws ArrayIndexOutOfBoundsException, and non-digits throw
		// NumberFormatException.
		return Integer.parseInt(lTeile[0]) * 60 + Integer.parseInt(lTeile[1]);
	}

	private static int minuten(DanDate pZeitpunkt) {
		// Calendar.getInstance uses the JVM's default time zone, so the hour and minute are read
		// in that zone.
		java.util.Calendar lKalender = java.util.Calendar.getInstance();
		lKalender.setTime(pZeitpunkt.getDate());
		return lKalender.get(java.util.Calendar.HOUR_OF_DAY) * 60 + lKalender.get(java.util.Calendar.MINUTE);
	}

	/** Ob die Uhrzeit von pZeitpunkt in der Schicht liegt */
	public boolean isTimeInSchicht(DanDate pZeitpunkt) {
		int lBeginn = minuten((String) getValue(SCHI_BEGINN));
		int lEnde = minuten((String) getValue(SCHI_ENDE));
		int lZeit = minuten(pZeitpunkt);
		// Example: a day shift 06:00–14:00 (360–840) contains 13:59 (839) but not 14:00; a night
		// shift 22:00–06:00 (1320–360) has start > end, so 23:00 (1380) and 05:00 (300) both match
		// through the OR branch. If start equals end, the first branch applies and no time
		// matches.
		return lBeginn <= lEnde ? lZeit >= lBeginn && lZeit < lEnde : lZeit >= lBeginn || lZeit < lEnde;
	}

	/** Die Farbe der Schicht (RGB), ohne Angabe weiss */
	public Color getColor() {
		Long lFarbe = (Long) getValue(SCHI_FARBE);
		// The Long is narrowed with intValue for Color(int), which takes the lower 24 bits as RGB
		// and is always opaque.
		return lFarbe == null ? Color.WHITE : new Color(lFarbe.intValue());
	}

	/** Beginn der Schicht, die pZeitpunkt enthaelt, als Zeitpunkt (ggf. am Vortag) */
	private DanDate getBeginnVor(DanDate pZeitpunkt) {
		int lBeginn = minuten((String) getValue(SCHI_BEGINN));
		// A time of day before the shift start means the shift began the previous day: for a 22:00
		// shift at 02:00, the start is the previous day at 22:00.
		DanDate lTag = minuten(pZeitpunkt) >= lBeginn ? pZeitpunkt.getStartOfDay() : pZeitpunkt.getStartOfDay().getPreviousDay();
		// Adds the start minutes, converted to milliseconds, to midnight of the chosen day.
		return new DanDate(lTag.getDate().getTime() + lBeginn * 60000L);
	}

	/** Vom Beginn der vorigen Schicht bis jetzt; ohne Schicht, die jetzt laeuft, null */
	public static ZeitPeriode getCurrentPeriodeWithPreviousSchicht(DanConnection pDanConnection) throws Exception {
		ArrayList<Schicht> lSchichten = pDanConnection.getSchichten();
		DanDate lJetzt = Uhr.getTime();
		for (Schicht lSchicht : lSchichten) {
			if (lSchicht.isTimeInSchicht(lJetzt)) {
				DanDate lBeginn = lSchicht.getBeginnVor(lJetzt);
				// Because the end of a shift is exclusive, the minute before the current shift's
				// start, such as 13:59 for a shift starting 14:00, falls in the preceding shift.
				DanDate lVorher = new DanDate(lBeginn.getDate().getTime() - 60000L);
				// The first shift in list order that covers that minute is used; if none covers
				// it, the span starts at the current shift's start instead.
				for (Schicht lVorige : lSchichten) {
					if (lVorige.isTimeInSchicht(lVorher)) {
						return new ZeitPeriode(lVorige.getBeginnVor(lVorher), lJetzt);
					}
				}
				return new ZeitPeriode(lBeginn, lJetzt);
			}
		}
		// Also reached when the connection holds no shifts.
		return null;
	}
	/**
	 * Shows the shift's name, or the superclass text when the name is null.
	 */
	@Override
	public String toString() {
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
