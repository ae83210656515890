/*
 * Reads the boolean system parameter QUALIFIKATIONSGRUPPEN_NUTZEN for the current client through
 * the connection given at construction. Each call queries again and nothing is cached.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.SystemParameter;

/** Ob der Mandant die Massnahmen nach Qualifikationsgruppen filtert (Systemparameter). */
public class QualifikationsgruppenNutzen {

	public static final String PARAMETER = "QUALIFIKATIONSGRUPPEN_NUTZEN";

	private final DanConnection iDanConnection;

	public QualifikationsgruppenNutzen(DanConnection pDanConnection) {
		iDanConnection = pDanConnection;
	}

	public boolean isQualifikationsgruppenNutzen() throws Exception {
		SystemParameter lParameter = SystemParameter.getParameterForCurrentMand(PARAMETER, iDanConnection);
		// A missing parameter, or a boolean value that is null or false, yields false, so only an
		// explicit TRUE turns the filtering on.
		return lParameter != null && Boolean.TRUE.equals(lParameter.getWertBoolean());
	}
}
