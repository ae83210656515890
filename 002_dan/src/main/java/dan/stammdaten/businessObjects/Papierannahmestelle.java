package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Eine Annahmestelle fuer Papierbelege einer Kasse. */
public class Papierannahmestelle extends BusinessObject {

	public static final String PAPIERANNAHMESTELLEN = "PAPIERANNAHMESTELLEN";
	public static final String PAAN_IK = "PAAN_IK";
	public static final String PAAN_VERSORG_HILFSMITTEL_KZ = "PAAN_VERSORG_HILFSMITTEL_KZ";

	public Papierannahmestelle() {
	}

	public Papierannahmestelle(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PAPIERANNAHMESTELLEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.papierannahmestelle");
		lTable.setAlias("PAAN");
		lTable.setMandantVorbelegt(false);
		lTable.setCorrespondingClass(Papierannahmestelle.class);
		lTable.addColumn(new ColumnDescription(PAAN_IK, lTable, false, 9, String.class));
		lTable.addColumn(new ColumnDescription(PAAN_VERSORG_HILFSMITTEL_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public String getInstitutionskennzeichen() {
		return (String) getValue(PAAN_IK);
	}

	public boolean isVersorgunszeitraumHilfsmittel() {
		return Boolean.TRUE.equals(getValue(PAAN_VERSORG_HILFSMITTEL_KZ));
	}
}
