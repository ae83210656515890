/*
 * A legal person (fund, office, court, institution), stored in the same person row as a natural
 * Person. The name lives in the surname column and the name suffix in the first-name column.
 * Further getters and setters read and write the fixed PERS_ columns for the central phone and fax
 * numbers, the tariff area keys and the institution codes.
 */
package dan.stammdaten.businessObjects;

/** Eine juristische Person (Kasse, Amt, Gericht, Einrichtung); der Name steht im Nachnamen. */
public class JuristischePerson extends Person {

	public JuristischePerson() {
	}

	public JuristischePerson(Long pId) {
		super(pId);
	}

	/**
	 * Reads the surname column, since legal persons keep their name there.
	 */
	public String getName() {
		return getNachname();
	}

	public String getNamensZusatz() {
		return getVorname();
	}

	/**
	 * The PERS_ columns are addressed by string literals here rather than by constants, so a
	 * renamed column must be changed in these strings.
	 */
	public String getTelefonnummerZentrale() {
		return (String) getValue("PERS_TELEFON_DIENSTLICH");
	}

	public String getFaxNrZentrale() {
		return (String) getValue("PERS_FAX_DIENSTLICH");
	}

	/** Tarifbereichsschluessel fuer den Datentraegeraustausch */
	public String getDTATarifbereich() {
		// The plain key and the _PK key are separate columns; the second belongs to the care fund.
		return (String) getValue("PERS_DTA_TARIFBEREICH_SCHL");
	}

	public void setDTATarifbereich(String pTarifbereich) {
		setValue("PERS_DTA_TARIFBEREICH_SCHL", pTarifbereich);
	}

	public String getDTATarifbereichPflegekasse() {
		return (String) getValue("PERS_DTA_TARIFBEREICH_SCHL_PK");
	}

	public void setDTATarifbereichPflegekasse(String pTarifbereich) {
		setValue("PERS_DTA_TARIFBEREICH_SCHL_PK", pTarifbereich);
	}

	/** Institutionskennzeichen (IK) der Kasse im Datentraegeraustausch nach SGB V */
	public String getInstitutionsKennzeichen() {
		return (String) getValue("PERS_IK_NR");
	}

	public void setInstitutionsKennzeichen(String pKennzeichen) {
		setValue("PERS_IK_NR", pKennzeichen);
	}

	public String getInstitutionsKennzeichenPflegekasse() {
		return (String) getValue("PERS_IK_NR_PFLEGEKASSE");
	}

	public void setInstitutionsKennzeichenPflegekasse(String pKennzeichen) {
		setValue("PERS_IK_NR_PFLEGEKASSE", pKennzeichen);
	}
}
