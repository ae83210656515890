package dan.stammdaten.businessObjects.util;

import dan.exceptionHandling.DanValidationException;
import dan.util.DanDate;
import dan.util.Uhr;

/**
 * Ein Beleg, der angemahnt werden kann: er ist zu einem Tag faellig und wird ausgeziffert
 * (als erledigt vermerkt, mit Zeitpunkt und Handzeichen), wenn er beglichen ist.
 */
public interface Mahnbar {

	DanDate getFaelligkeit() throws Exception;

	Boolean getAusgeziffertKZ();

	DanDate getAusgeziffertAm();

	String getAusgeziffertVon();

	void setAusgeziffertKZ(Boolean pAusgeziffertKZ);

	void setAusgeziffertAm(DanDate pDate);

	void setAusgeziffertVon(String pHandzeichen);

	/** Tage bis zur Faelligkeit ab heute (negativ: so viele Tage ueberfaellig); null ohne Faelligkeit */
	default Long getFaelligIn() throws Exception {
		DanDate lFaelligkeit = getFaelligkeit();
		if (lFaelligkeit == null) {
			return null;
		}
		// Both dates lose their time, so the result is whole days. Due on the 10th and checked on
		// the 12th gives -2.
		return Long.valueOf(DanDate.getDifferenzInTagen(lFaelligkeit.getDatumOhneZeit(), Uhr.getTime().getDatumOhneZeit()));
	}

	/** Vermerkt den Beleg als ausgeziffert um pZeitpunkt durch pHandzeichen */
	default void setAusgeziffertKzTRUE(DanDate pZeitpunkt, String pHandzeichen) {
		// Sets the flag, time and initials together, which is what validateAuszifferbar checks
		// for.
		setAusgeziffertKZ(Boolean.TRUE);
		setAusgeziffertAm(pZeitpunkt);
		setAusgeziffertVon(pHandzeichen);
	}

	/** Ein ausgezifferter Beleg traegt Zeitpunkt und Handzeichen des Auszifferns. */
	default void validateAuszifferbar() throws DanValidationException {
		// Only a TRUE flag is checked. A null or FALSE flag passes even with a time or initials
		// left over.
		if (Boolean.TRUE.equals(getAusgeziffertKZ()) && (getAusgeziffertAm() == null || getAusgeziffertVon() == null)) {
			throw new DanValidationException("Ein ausgezifferter Beleg braucht Zeitpunkt und Handzeichen des Auszifferns.");
		}
	}
}
