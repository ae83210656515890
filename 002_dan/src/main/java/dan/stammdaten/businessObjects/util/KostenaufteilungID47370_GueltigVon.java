package dan.stammdaten.businessObjects.util;

import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.util.DanDate;

/**
 * Ab wann die Kostenaufteilung (ID 47370: neue Zuzahlung, Leistungszuschlaege) gilt: das Datum
 * steht im Systemparameter des Mandanten (TT.MM.JJJJ); ohne Datum gilt sie nicht.
 */
public class KostenaufteilungID47370_GueltigVon {

	public static final String PARAMETER = "KOSTENAUFTEILUNG_ID47370_GUELTIG_VON";

	private DanDate iGueltigVon;
	/**
	 * The parameter is read only once per instance, even when it yields null. Later changes to the
	 * parameter are not seen by this instance.
	 */
	private boolean iGelesen;

	public DanDate getGueltigVon() {
		if (!iGelesen) {
			try {
				SystemParameter lParameter = SystemParameter.getParameterForCurrentMand(PARAMETER);
				String lWert = lParameter == null ? null : lParameter.getWert();
				iGueltigVon = lWert == null || lWert.trim().isEmpty() ? null : new DanDate(lWert.trim());
			} catch (Exception pEx) {
				throw new DanWrappedRunTimeException(pEx);
			}
			iGelesen = true;
		}
		return iGueltigVon;
	}

	/** Ob die Kostenaufteilung am Tag pDatum gilt */
	public boolean isActive(DanDate pDatum) {
		// Compares with the end of pDatum's day, so a start date on that day counts whatever time
		// either value carries. Null on either side is false.
		return getGueltigVon() != null && pDatum != null && !getGueltigVon().isGreaterThan(pDatum.getEndOfDay());
	}
}
