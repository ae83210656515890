package dan.stammdaten.businessObjects.util;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.SystemParameter;

/** Wie viele Stunden eine Durchfuehrung der Massnahmen "Hilfe zur Gestaltung des Tages (Como)" erledigt werden darf (Systemparameter des Mandanten, sonst 24). */
public class ComoHilfeZurGestaltungDesTagesFrist {

	public static final String PARAMETER = "COMO_HILFE_GESTALTUNG_DES_TAGES_FRIST";
	private static final long STANDARD = 24;

	private final DanConnection iDanConnection;

	public ComoHilfeZurGestaltungDesTagesFrist(DanConnection pDanConnection) {
		iDanConnection = pDanConnection;
	}

	public long getFrist() throws Exception {
		// Read again on every call with no caching, so a changed parameter takes effect at once. A
		// missing parameter or no integer value gives 24.
		SystemParameter lParameter = SystemParameter.getParameterForCurrentMand(PARAMETER, iDanConnection);
		Integer lWert = lParameter == null ? null : lParameter.getWertInteger();
		return lWert == null ? STANDARD : lWert.longValue();
	}
}
