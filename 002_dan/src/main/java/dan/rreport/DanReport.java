package dan.rreport;

import dan.shared.DanProgram;

/** Zugang zu den Report-Einstellungen des laufenden Programms. */
public class DanReport {

	/** Verzeichnis der externen Report-Dateien, z.B. eines PDF-Beiblatts zur Rechnung. */
	public static String getExternalReportPath() {
		return DanProgram.getActivatedProgram().getReportSettings().getExternalReportPath();
	}
}
