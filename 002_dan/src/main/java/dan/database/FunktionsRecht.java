package dan.database;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Ein Recht einer Benutzergruppe (Tabelle FUNKTIONSRECHTE): das Recht (Name aus StatPflegeRechte)
 * und ob die Gruppe damit auch aendern darf; ein Recht ohne Eintrag hat die Gruppe nicht.
 */
public class FunktionsRecht extends BusinessObject {

	public static final String FURE_BEGR_ID = "FURE_BEGR_ID";
	public static final String FURE_RECHT = "FURE_RECHT";
	public static final String FURE_MANIPUL_ERLAUBT_KZ = "FURE_MANIPUL_ERLAUBT_KZ";

	public FunktionsRecht() {
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription("FUNKTIONSRECHTE", (DanUserAuthorization) null, "stammdaten", "onlyItem.funktionsrecht");
		// Rows of this table belong to a user group, given by the group ID, and not to a mandant;
		// no authorization is passed.
		lTable.setMandantVorbelegt(false);
		lTable.setAlias("FURE");
		lTable.setCorrespondingClass(FunktionsRecht.class);
		lTable.addColumn(new ColumnDescription(FURE_BEGR_ID, lTable, false, 15, Long.class, true));
		lTable.addColumn(new ColumnDescription(FURE_RECHT, lTable, false, 100, String.class, true));
		ColumnDescription lManipul = new ColumnDescription(FURE_MANIPUL_ERLAUBT_KZ, lTable, false, Boolean.class, true);
		// A row stored without a flag grants read access only.
		lManipul.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lManipul);
		// One row per group and right: a group cannot hold the same right twice with different
		// flags.
		UniqueKeyDescription lUK = new UniqueKeyDescription("FURE_GRUPPE_RECHT_UK");
		lUK.addColumnName(FURE_BEGR_ID);
		lUK.addColumnName(FURE_RECHT);
		lTable.addUniqueKey(lUK);
		return lTable;
	}

	/** Die ID der Benutzergruppe */
	public void setBenutzergruppeId(Long pBenutzergruppeId) {
		setValue(FURE_BEGR_ID, pBenutzergruppeId);
	}

	/** Der Name des Rechts (StatPflegeRechte.name()) */
	public String getRecht() {
		return (String) getValue(FURE_RECHT);
	}

	public void setRecht(String pRecht) {
		setValue(FURE_RECHT, pRecht);
	}

	/** Ob mit dem Recht auch geaendert werden darf (sonst nur gelesen) */
	public boolean isManipulErlaubt() {
		// Compared against Boolean.TRUE so that a null value reads as false instead of failing on
		// unboxing.
		return Boolean.TRUE.equals(getValue(FURE_MANIPUL_ERLAUBT_KZ));
	}

	public void setManipulErlaubt(boolean pManipulErlaubt) {
		setValue(FURE_MANIPUL_ERLAUBT_KZ, Boolean.valueOf(pManipulErlaubt));
	}
}
