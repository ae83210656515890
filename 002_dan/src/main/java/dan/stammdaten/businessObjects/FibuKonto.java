/*
 * Maps a financial accounting account from FIBU_KONTEN: a required account number, a free-text
 * usage of up to 254 characters and an optional link to a Person. Apart from the accessors, the
 * class answers a single question through queryExistierenNichtZugeordneteFibuKonten: whether the
 * current client has any account without a person. That check runs as a COUNT, not by loading
 * rows.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.finanz.interfaces.AbstractFibuInterface;
import dan.shared.DanUserAuthorization;

/** Ein Konto der Finanzbuchhaltung (Debitor) und wofuer es verwendet wird; zugeordnet ist es einer Person. */
public class FibuKonto extends BusinessObject {

	public static final String FIBU_KONTEN = "FIBU_KONTEN";
	public static final String FIKO_KONTONUMMER = "FIKO_KONTONUMMER";
	public static final String FIKO_VERWENDUNG = "FIKO_VERWENDUNG";
	public static final String FIKO_PERS_ID = "FIKO_PERS_ID";

	public FibuKonto() {
	}

	public FibuKonto(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(FIBU_KONTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.fibuKonto");
		lTable.setAlias("FIKO");
		lTable.setCorrespondingClass(FibuKonto.class);
		// The account number is stored as a Long of up to 15 digits, so leading zeros are not
		// kept.
		lTable.addColumn(new ColumnDescription(FIKO_KONTONUMMER, lTable, false, 15, Long.class));
		lTable.addColumn(new ColumnDescription(FIKO_VERWENDUNG, lTable, true, 254, String.class));
		lTable.addColumn(new ColumnDescription(FIKO_PERS_ID, lTable, true, 15, Person.class));
		return lTable;
	}

	public Long getKontonummer() {
		return (Long) getValue(FIKO_KONTONUMMER);
	}

	public void setKontonummer(Long pKontonummer) {
		setValue(FIKO_KONTONUMMER, pKontonummer);
	}

	public String getVerwendungString() {
		return (String) getValue(FIKO_VERWENDUNG);
	}

	public void setVerwendungString(String pVerwendung) {
		setValue(FIKO_VERWENDUNG, pVerwendung);
	}

	/** Ob der Mandant Konten hat, die noch keiner Person zugeordnet sind (die Schnittstelle braucht die Zuordnung) */
	public static boolean queryExistierenNichtZugeordneteFibuKonten(AbstractFibuInterface pFibuInterface) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(FibuKonto.class);
		// The client condition is applied on the FIKO alias, and FIKO_PERS_ID IS NULL keeps only
		// the accounts that have no person assigned.
		new WhereBedingung().addAktuellerMandant("FIKO").add(FIKO_PERS_ID + " IS NULL").setzeIn(lQuery);
		// Only the row count is fetched; any positive count means at least one account is still
		// unassigned.
		return lQuery.executeQueryCount() > 0;
	}
}
