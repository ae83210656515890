package dan.stammdaten.businessObjects;

import dan.database.FibuOracleConnection;

/** Die Tabelle TERMDAS in der Datenbank der Finanzbuchhaltung (Online-Modus) */
public class Termdas {

	public static final String TERMDAS = "TERMDAS";

	/** Die Anzahl der Buchungen in der Tabelle TERMDAS der Finanzbuchhaltung (Online-Modus) */
	public static Long getAnzahlBuchungenInTabelle(FibuOracleConnection pConnection) throws Exception {
		// Counts over the given Fibu connection, not the application's own database.
		return pConnection.getAnzahlZeilen(TERMDAS);
	}
}
