package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanProgramDatabaseDataMandant;
import dan.shared.DanUserAuthorization;

/** Ein Mandant (eine Einrichtung); fast alle Daten gehoeren zu einem Mandanten. */
public class Mandant extends BusinessObject implements DanProgramDatabaseDataMandant {

	public static final String MANDANTEN = "MANDANTEN";
	public static final String MAND_BEZEICHNUNG = "MAND_BEZEICHNUNG";
	public static final String MAND_TI_MARK = "MAND_TI_MARK";

	public Mandant() {
	}

	public Mandant(Long pId) {
		super(pId);
	}

	protected Mandant(Mandant pMandant) {
		super(pMandant);
	}

	@Override
	public Object clone() {
		return new Mandant(this);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MANDANTEN, (DanUserAuthorization) null, "mandant", "onlyItem.mandant");
		lTable.setAlias("MAND");
		lTable.setMandantVorbelegt(false);
		lTable.setCorrespondingClass(Mandant.class);
		lTable.addColumn(new ColumnDescription(MAND_BEZEICHNUNG, lTable, false, 50, String.class, true));
		lTable.addColumn(new ColumnDescription(MAND_TI_MARK, lTable, true, 36, ColumnDescription.DanUUID.class, true));
		return lTable;
	}

	@Override
	public String getBezeichnung() {
		return (String) getValue(MAND_BEZEICHNUNG);
	}

	public void setBezeichnung(String pBezeichnung) {
		setValue(MAND_BEZEICHNUNG, pBezeichnung);
	}

	@Override
	public String toString() {
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
