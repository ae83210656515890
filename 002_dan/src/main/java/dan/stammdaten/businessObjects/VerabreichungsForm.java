/*
 * Maps a row of VERABREICHUNGSFORMEN with a name and a flag for medicinal forms. toString shows
 * the name where one is set.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Die Verabreichungsform einer Verordnung. */
public class VerabreichungsForm extends BusinessObject {

	public static final String VERABREICHUNGSFORMEN = "VERABREICHUNGSFORMEN";
	public static final String VAFO_BEZEICHNUNG = "VAFO_BEZEICHNUNG";
	public static final String VAFO_MEDIKAMENTOES_KZ = "VAFO_MEDIKAMENTOES_KZ";

	public VerabreichungsForm() {
	}

	public VerabreichungsForm(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VERABREICHUNGSFORMEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.verabreichungsForm");
		lTable.setAlias("VAFO");
		lTable.setCorrespondingClass(VerabreichungsForm.class);
		lTable.addColumn(new ColumnDescription(VAFO_BEZEICHNUNG, lTable, false, 50, String.class));
		// The flag column has no length argument, unlike the text column above it.
		lTable.addColumn(new ColumnDescription(VAFO_MEDIKAMENTOES_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(VAFO_BEZEICHNUNG);
	}

	/**
	 * Boolean.TRUE.equals turns a null flag into false, so callers get a plain boolean.
	 */
	public boolean isMedikamentoes() {
		return Boolean.TRUE.equals(getValue(VAFO_MEDIKAMENTOES_KZ));
	}

	@Override
	public String toString() {
		// Falls back to the superclass text when the name is null.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
