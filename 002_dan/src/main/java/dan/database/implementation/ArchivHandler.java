package dan.database.implementation;

import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.util.DanDate;

/**
 * Die Archivierung des Mandanten: Daten vor der Loeschgrenze (Systemparameter ARCHIV_LOESCHGRENZE
 * des Mandanten, Datum dd.MM.yyyy) sind archiviert und geloescht und duerfen nicht mehr bearbeitet
 * werden. Ohne Loeschgrenze ist nichts archiviert.
 */
public final class ArchivHandler {

	private static final String ARCHIV_LOESCHGRENZE = "ARCHIV_LOESCHGRENZE";

	private static final ArchivHandler sInstance = new ArchivHandler();

	private ArchivHandler() {
	}

	public static ArchivHandler getInstance() {
		return sInstance;
	}

	/** Die Loeschgrenze des aktuellen Mandanten; null ohne */
	private DanDate getLoeschgrenze() {
		try {
			// The parameter is read again on every call, so a change to the limit takes effect
			// immediately.
			SystemParameter lParameter = SystemParameter.getParameterForCurrentMand(ARCHIV_LOESCHGRENZE);
			return lParameter == null || lParameter.getWert() == null ? null : new DanDate(lParameter.getWert());
		} catch (Exception pEx) {
			// This is wrapped unchecked, so callers of the check only declare
			// DanValidationException.
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	/** Fehler, wenn pDatum vor der Loeschgrenze liegt; ein fehlendes Datum (null) liegt davor, wenn es eine gibt. */
	public void checkLoeschgrenzeErrorWithNull(DanDate pDatum) throws DanValidationException {
		DanDate lGrenze = getLoeschgrenze();
		// The comparison ignores the time of day. A date on the limit day itself passes at any
		// hour, while the day before is rejected.
		if (lGrenze != null && (pDatum == null || pDatum.isSmallerThanOhneZeit(lGrenze))) {
			throw new DanValidationException("Die Daten vor dem " + lGrenze + " sind archiviert und koennen nicht mehr bearbeitet werden.");
		}
	}
}
