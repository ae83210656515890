/*
 * Maps one kind of freedom-restricting measure onto the table FREIHEITSENTZ_MASSNAHMEN with the
 * alias FREI. getTableDescription declares the columns: name, begin verb, end verb, an end flag
 * and a quality-indicator type. The getters read those columns back through the inherited
 * getValue. The nested enum QITyp stores the quality-indicator type as a numeric database tag.
 * getVerb picks the begin or end verb for a given FEMAktion.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanPersistentEnum;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import de.danprodukte.amboff.database.types.FEMAktion;

/**
 * Eine Art freiheitsentziehender Massnahme (Stammdaten), mit den Verben fuer Beginn und Ende (z. B.
 * "angelegt", "abgenommen") und der Art, als die sie fuer die Qualitaetsindikatoren zaehlt.
 */
public class FreiheitsentziehendeMassnahme extends BusinessObject {

	public static final String FREIHEITSENTZ_MASSNAHMEN = "FREIHEITSENTZ_MASSNAHMEN";
	public static final String FREI_BEZEICHNUNG = "FREI_BEZEICHNUNG";
	public static final String FREI_BEGINN_VERB = "FREI_BEGINN_VERB";
	public static final String FREI_ENDE_VERB = "FREI_ENDE_VERB";
	public static final String FREI_ENDE_KZ = "FREI_ENDE_KZ";
	public static final String FREI_QI_TYP = "FREI_QI_TYP";

	/** Die Art der Massnahme fuer die Qualitaetsindikatoren */
	public enum QITyp implements DanPersistentEnum<QITyp> {
		/**
		 * The tags 1 and 2 are what the column stores, so changing a tag or reusing one breaks
		 * existing rows.
		 */
		GURT(1L), BETTSEITENTEIL(2L);

		private final Long iDatabaseTag;

		private QITyp(Long pDatabaseTag) {
			iDatabaseTag = pDatabaseTag;
		}

		@Override
		public Long getDatabaseTag() {
			return iDatabaseTag;
		}

		@Override
		public Comparable<?> getInterimId() {
			return iDatabaseTag;
		}
	}

	public FreiheitsentziehendeMassnahme() {
	}

	public FreiheitsentziehendeMassnahme(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		// The explicit cast fixes the parameter type of the null argument.
		TableDescription lTable = new TableDescription(FREIHEITSENTZ_MASSNAHMEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.freiheitsentziehendeMassnahme");
		lTable.setAlias("FREI");
		lTable.setCorrespondingClass(FreiheitsentziehendeMassnahme.class);
		lTable.addColumn(new ColumnDescription(FREI_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(FREI_BEGINN_VERB, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(FREI_ENDE_VERB, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(FREI_ENDE_KZ, lTable, true, Boolean.class));
		// The width 2 matches the numeric tags of QITyp, not the constant names.
		lTable.addColumn(new ColumnDescription(FREI_QI_TYP, lTable, true, 2, QITyp.class));
		return lTable;
	}

	public QITyp getQITyp() {
		return (QITyp) getValue(FREI_QI_TYP);
	}

	/** Das Verb zur Aktion, z. B. "angelegt" zum Beginn */
	public String getVerb(FEMAktion pAktion) {
		// Only FEM_BEENDEN selects the end verb; every other action, and null (equals on an object
		// returns false for null), selects the begin verb.
		return (String) getValue(FEMAktion.FEM_BEENDEN.equals(pAktion) ? FREI_ENDE_VERB : FREI_BEGINN_VERB);
	}

	@Override
	public String toString() {
		// Returns the name column as it is, so a row without a name gives null here; the similar
		// classes fall back to the inherited toString instead.
		return (String) getValue(FREI_BEZEICHNUNG);
	}
}
