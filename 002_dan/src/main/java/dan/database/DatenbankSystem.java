/*
 * Maps the product name reported by a JDBC driver to a database system, and builds that system's
 * Stammdaten query handler by reflection from a stored class name; only POSTGRESQL names such a
 * class.
 */
package dan.database;

/** Das Datenbanksystem hinter der Verbindung */
public enum DatenbankSystem {
	UNBEKANNT(null),
	POSTGRESQL("dan.database.implementation.StammdatenQueryPostgreSQL"),
	SYBASE(null),
	CENTURA(null);

	private final String iStammdatenQueryClassName;

	DatenbankSystem(String pStammdatenQueryClassName) {
		iStammdatenQueryClassName = pStammdatenQueryClassName;
	}

	/** Das System zum Produktnamen aus den Metadaten des JDBC-Treibers */
	public static DatenbankSystem fromProductName(String pProductName) {
		// Lowercasing makes the match case-insensitive, so "PostgreSQL" becomes "postgresql" and
		// returns POSTGRESQL; a null name becomes "" and falls through to UNBEKANNT.
		String lName = pProductName == null ? "" : pProductName.toLowerCase();
		if (lName.contains("postgresql")) {
			return POSTGRESQL;
		} else if (lName.contains("sybase") || lName.contains("adaptive server")) {
			return SYBASE;
		} else if (lName.contains("sqlbase") || lName.contains("centura")) {
			return CENTURA;
		}
		return UNBEKANNT;
	}

	/** Die Abfragen der Stammdaten in der Form dieses Systems */
	StammdatenQueryHandler createStammdatenQuery(DanConnection pDanConnection) throws Exception {
		// Systems without a class name, here every system except POSTGRESQL, fail before any
		// reflection.
		if (iStammdatenQueryClassName == null) {
			throw new dan.exceptionHandling.DanException("Das Datenbanksystem " + this + " wird nicht unterstuetzt.");
		}
		// The named class needs a public constructor taking a DanConnection and must implement
		// StammdatenQueryHandler, or the cast throws.
		return (StammdatenQueryHandler) Class.forName(iStammdatenQueryClassName).getConstructor(DanConnection.class).newInstance(pDanConnection);
	}
}
