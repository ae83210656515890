/*
 * Maps rows of MASSNAHMEN_ERGEBNISSE, each a note on a Massnahme with a recording time, a MAER_HDZ
 * value and free text. Only setters are shown here; each writes its argument straight into the
 * matching column through setValue.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

/** Ein Ergebnis (Vermerk) zu einer Massnahme, z. B. warum sie beendet wurde. */
public class MassnahmenErgebnis extends BusinessObject {

	public static final String MASSNAHMEN_ERGEBNISSE = "MASSNAHMEN_ERGEBNISSE";
	public static final String MAER_MASS_ID = "MAER_MASS_ID";
	public static final String MAER_ERFASST_AM = "MAER_ERFASST_AM";
	public static final String MAER_HDZ = "MAER_HDZ";
	public static final String MAER_TEXT = "MAER_TEXT";

	public MassnahmenErgebnis() {
	}

	public MassnahmenErgebnis(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MASSNAHMEN_ERGEBNISSE, (DanUserAuthorization) null, "stammdaten", "onlyItem.massnahmenErgebnis");
		lTable.setAlias("MAER");
		lTable.setCorrespondingClass(MassnahmenErgebnis.class);
		lTable.addColumn(new ColumnDescription(MAER_MASS_ID, lTable, false, 15, Massnahme.class));
		// The recording column is built on its own because setZeitSpeichern(true) must be applied
		// before it is added to the table.
		ColumnDescription lErfasstAm = new ColumnDescription(MAER_ERFASST_AM, lTable, false, DanDate.class);
		lErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lErfasstAm);
		// MAER_HDZ allows 30 characters, and the text allows 4000.
		lTable.addColumn(new ColumnDescription(MAER_HDZ, lTable, true, 30, String.class));
		lTable.addColumn(new ColumnDescription(MAER_TEXT, lTable, true, 4000, String.class));
		return lTable;
	}

	public void setMassnahme(Massnahme pMassnahme) {
		setValue(MAER_MASS_ID, pMassnahme);
	}

	public void setErfasstAm(DanDate pErfasstAm) {
		setValue(MAER_ERFASST_AM, pErfasstAm);
	}

	public void setHandzeichen(String pHandzeichen) {
		setValue(MAER_HDZ, pHandzeichen);
	}

	public void setText(String pText) {
		setValue(MAER_TEXT, pText);
	}
}
