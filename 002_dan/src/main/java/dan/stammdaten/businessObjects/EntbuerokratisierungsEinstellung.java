/*
 * Maps one row of ENTBUEROKRATISIERUNG_EINSTELLUNGEN: a key from
 * EntbuerokratisierungsEinstellungKey plus two value columns, a Long and a DanBit. The only
 * behaviour is the table description and the three getters. Which value column applies is decided
 * by the key, and the class itself does not check it. MIN_MASS_EVALUATION_SPEICHERN and
 * MAX_MASS_EVALUATION give a range of 1 to 999 days, but no code in this class applies them.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.EntbuerokratisierungsEinstellungKey;
import dan.util.DanBit;

/** Eine Einstellung des Mandanten zur Entbuerokratisierung der Pflegedokumentation (SIS); der Schluessel sagt, ob der Wert eine Zahl oder Bits sind. */
public class EntbuerokratisierungsEinstellung extends BusinessObject {

	public static final String ENTBUEROKRATISIERUNG_EINSTELLUNGEN = "ENTBUEROKRATISIERUNG_EINSTELLUNGEN";
	public static final String ENEI_KEY = "ENEI_KEY";
	public static final String ENEI_LONG = "ENEI_LONG";
	public static final String ENEI_BITS = "ENEI_BITS";
	/** Grenzen fuer die Evaluation der Massnahmen (Tage) */
	public static final long MIN_MASS_EVALUATION_SPEICHERN = 1;
	/**
	 * 999 has three digits and so fits in the ten-digit ENEI_LONG column.
	 */
	public static final long MAX_MASS_EVALUATION = 999;

	public EntbuerokratisierungsEinstellung() {
	}

	public EntbuerokratisierungsEinstellung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ENTBUEROKRATISIERUNG_EINSTELLUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.entbuerokratisierungsEinstellung");
		lTable.setAlias("ENEI");
		lTable.setCorrespondingClass(EntbuerokratisierungsEinstellung.class);
		lTable.addColumn(new ColumnDescription(ENEI_KEY, lTable, false, 2, EntbuerokratisierungsEinstellungKey.class));
		// Only one of ENEI_LONG and ENEI_BITS is meaningful for a given key, which is why both are
		// declared here alongside the key column.
		lTable.addColumn(new ColumnDescription(ENEI_LONG, lTable, true, 10, Long.class));
		lTable.addColumn(new ColumnDescription(ENEI_BITS, lTable, true, 15, DanBit.class));
		return lTable;
	}

	public EntbuerokratisierungsEinstellungKey getKey() {
		return (EntbuerokratisierungsEinstellungKey) getValue(ENEI_KEY);
	}

	/**
	 * Returns null when the row holds no number, for example when its key uses bits.
	 */
	public Long getLong() {
		return (Long) getValue(ENEI_LONG);
	}

	public DanBit getBits() {
		return (DanBit) getValue(ENEI_BITS);
	}
}
