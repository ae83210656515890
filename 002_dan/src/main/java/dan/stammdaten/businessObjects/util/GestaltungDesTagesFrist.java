package dan.stammdaten.businessObjects.util;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.SystemParameter;

/** Wie viele Stunden eine Durchfuehrung der Massnahmen "Gestaltung des Tages" erledigt werden darf (Systemparameter des Mandanten, sonst 24). */
public class GestaltungDesTagesFrist {

	public static final String PARAMETER = "GESTALTUNG_DES_TAGES_FRIST";
	private static final long STANDARD = 24;

	private final DanConnection iDanConnection;

	public GestaltungDesTagesFrist(DanConnection pDanConnection) {
		iDanConnection = pDanConnection;
	}

	public long getFrist() throws Exception {
		SystemParameter lParameter = SystemParameter.getParameterForCurrentMand(PARAMETER, iDanConnection);
		// A missing parameter or an empty integer value falls back to 24 hours. A stored 0 is
		// returned as 0, not replaced.
		Integer lWert = lParameter == null ? null : lParameter.getWertInteger();
		return lWert == null ? STANDARD : lWert.longValue();
	}
}
