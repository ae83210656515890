package dan.stammdaten.businessObjects;

import dan.database.FibuOracleConnection;

/** Die Tabelle EBS_INPUT in der Datenbank der Finanzbuchhaltung (Online-Modus) */
public class Ebs_Input {

	public static final String EBS_INPUT = "EBS_INPUT";

	/** Die Anzahl der Buchungen in der Tabelle EBS_INPUT der Finanzbuchhaltung (Online-Modus) */
	public static Long getAnzahlBuchungenInTabelle(FibuOracleConnection pConnection) throws Exception {
		// The count covers the whole table, because no condition is applied.
		return pConnection.getAnzahlZeilen(EBS_INPUT);
	}
}
