/*
 * Describes the PERSONEN_HISTORIE table, which stores the state of a person's name, birth and
 * address data together with the time from which it applied. The columns are derived from
 * PERSONEN_SPALTEN through spalte. Classes that extend this one use the same list and function to
 * copy the values. queryHistorie reads all entries of one person, newest first.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;

/** Ein Stand der Personendaten (Name, Geburt, Anschrift) einer Person, ab dem Zeitpunkt, zu dem er galt. */
public class PersonenHistorie extends BusinessObject {

	public static final String PERSONEN_HISTORIE = "PERSONEN_HISTORIE";
	public static final String PEHI_PERS_ID = "PEHI_PERS_ID";
	public static final String PEHI_GUELTIG_AB = "PEHI_GUELTIG_AB";
	/** Die Spalten der Person, deren Stand gespeichert wird, je als PEHI_ + Name ohne PERS_ */
	protected static final String[] PERSONEN_SPALTEN = { "PERS_NACHNAME", "PERS_VORNAME", "PERS_GEBURTSNAME", "PERS_GEBURTSORT", "PERS_STRASSE",
			"PERS_POSTLEITZAHL", "PERS_ORT" };

	public PersonenHistorie() {
	}

	public PersonenHistorie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PERSONEN_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.personenHistorie");
		lTable.setAlias("PEHI");
		lTable.setCorrespondingClass(PersonenHistorie.class);
		lTable.addColumn(new ColumnDescription(PEHI_PERS_ID, lTable, false, 15, Person.class));
		// The time from which the state applied is a required column, flagged with
		// setZeitSpeichern(true) like the timestamp columns of Person.
		ColumnDescription lAb = new ColumnDescription(PEHI_GUELTIG_AB, lTable, false, DanDate.class);
		lAb.setZeitSpeichern(true);
		lTable.addColumn(lAb);
		// Each name is mapped through spalte; for example, PERS_GEBURTSORT becomes
		// PEHI_GEBURTSORT. All of them are Strings of length 100.
		for (String lSpalte : PERSONEN_SPALTEN) {
			lTable.addColumn(new ColumnDescription(spalte(lSpalte), lTable, true, 100, String.class));
		}
		// Declared on its own because it is a DanDate, not text.
		lTable.addColumn(new ColumnDescription("PEHI_GEBURTSDATUM", lTable, true, DanDate.class));
		return lTable;
	}

	protected static String spalte(String pPersonenSpalte) {
		// Cuts off exactly the length of "PERS_", so every input must start with that prefix.
		// Example: "PERS_ORT" becomes "PEHI_ORT".
		return "PEHI_" + pPersonenSpalte.substring("PERS_".length());
	}

	/** Die Staende der Person pPerson, der juengste zuerst */
	public static ArrayList<PersonenHistorie> queryHistorie(Person pPerson) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(PersonenHistorie.class);
		// pPerson must not be null. Its id is bound as a parameter.
		lQuery.setWhereClause(PEHI_PERS_ID + " = ?", pPerson.getId());
		// Descending order puts the newest state first.
		lQuery.setOrderByClause(" ORDER BY " + PEHI_GUELTIG_AB + " DESC");
		return lQuery.executeQuery();
	}
}
