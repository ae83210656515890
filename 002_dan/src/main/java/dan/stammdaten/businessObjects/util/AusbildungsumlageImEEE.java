package dan.stammdaten.businessObjects.util;

import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.util.DanDate;

/**
 * Ab wann die Ausbildungsumlage im einrichtungseinheitlichen Eigenanteil (EEE) steckt: ab dem Datum im
 * Systemparameter AUSBILDUNGSUMLAGE_IM_EEE_GUELTIG_VON des Mandanten (einmal gelesen); ohne Datum nie.
 */
public class AusbildungsumlageImEEE {

	public static final String PARAMETER = "AUSBILDUNGSUMLAGE_IM_EEE_GUELTIG_VON";

	private DanDate iGueltigVon;
	private boolean iGelesen;

	private DanDate getGueltigVon() {
		// Read once per instance. A missing or blank value is kept as null too, so later changes
		// to the parameter are not seen by this instance.
		if (!iGelesen) {
			try {
				SystemParameter lParameter = SystemParameter.getParameterForCurrentMand(PARAMETER);
				String lWert = lParameter == null ? null : lParameter.getWert();
				iGueltigVon = lWert == null || lWert.trim().isEmpty() ? null : new DanDate(lWert.trim());
			} catch (Exception pEx) {
				// On failure iGelesen stays false, so the next call reads the parameter again.
				throw new DanWrappedRunTimeException(pEx);
			}
			iGelesen = true;
		}
		return iGueltigVon;
	}

	/** Ob die Ausbildungsumlage im Zeitraum der Position im EEE steckt (die Position beginnt am Stichtag oder danach) */
	public boolean isAusbildungsumlageImEEE(RechnungsPosition pPosition) {
		// True when the Stichtag is not after the end of the position's start day. A position
		// starting on the Stichtag counts; one starting the day before does not.
		return getGueltigVon() != null && pPosition.getGueltigVon() != null && !getGueltigVon().isGreaterThan(pPosition.getGueltigVon().getEndOfDay());
	}
}
