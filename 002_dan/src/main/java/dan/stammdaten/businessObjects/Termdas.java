package dan.stammdaten.businessObjects;

import dan.database.FibuOracleConnection;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Termdas extends BusinessObject {

	public static final String TERMDAS = "TERMDAS";

	public Termdas() {
	}

	public Termdas(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(TERMDAS, (DanUserAuthorization) null, "stammdaten", "onlyItem.termdas");
		lTable.setAlias("TERD");
		lTable.setCorrespondingClass(Termdas.class);
		return lTable;
	}

	/** Die Anzahl der Buchungen in der Tabelle TERMDAS der Finanzbuchhaltung (Online-Modus) */
	public static Long getAnzahlBuchungenInTabelle(FibuOracleConnection pConnection) throws Exception {
		return pConnection.getAnzahlZeilen(TERMDAS);
	}
}
