package dan.stammdaten.businessObjects;

import dan.util.DanDate;

/** Der Text, warum ein Zeitraum eines Bewohners fuer die Abrechnung neu zu pruefen ist (RechnungsPruefZeitraum). */
public final class RechnungsPruefGrund {

	public static final String EINGETRAGEN = "eingetragen";
	public static final String GEAENDERT = "geändert";
	public static final String STORNIERT = "storniert";

	private RechnungsPruefGrund() {
	}

	/** z.B. "Pflegestufe Pflegegrad 3 vom 01.02.2024 bis 31.03.2024 geändert" */
	public static String getGrundPflegestufe(Pflegestufenhistorie pHistorie, String pAktion) {
		// Without a Pflegestufe the designation and its trailing space are left out, e.g.
		// "Pflegestufe vom 01.02.2024 geändert".
		return "Pflegestufe " + (pHistorie.getPflegestufe() == null ? "" : pHistorie.getPflegestufe().getBezeichnung() + " ")
				+ zeitraum(pHistorie.getGueltigVon(), pHistorie.getGueltigBis()) + pAktion;
	}

	/** z.B. "Aufnahme vom 01.02.2024 eingetragen" */
	public static String getGrundAufnahme(Aufnahmehistorie pHistorie, String pAktion) {
		return "Aufnahme " + zeitraum(pHistorie.getGueltigVon(), pHistorie.getGueltigBis()) + pAktion;
	}

	/**
	 * Each present part ends in a space so the action follows directly; with both dates null this
	 * gives "", e.g. "Aufnahme eingetragen".
	 */
	private static String zeitraum(DanDate pVon, DanDate pBis) {
		return (pVon == null ? "" : "vom " + pVon.toDateString() + " ") + (pBis == null ? "" : "bis " + pBis.toDateString() + " ");
	}
}
