package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/**
 * Ein Eintrag der Kostentraegerdatei (DAV) zu einem Kostentraeger: die Verknuepfung seines Institutionskennzeichens
 * mit einer anderen Stelle (Art der Verknuepfung, z.B. "09" Papierannahmestelle), ggf. nur fuer einen Abrechnungscode.
 */
public class DTA_Kostentraeger extends BusinessObject {

	public static final String DTA_KOSTENTRAEGER = "DTA_KOSTENTRAEGER";
	public static final String DTAK_PERS_ID = "DTAK_PERS_ID";
	public static final String DTAK_IK = "DTAK_IK";
	public static final String DTAK_VERKNUEPFUNG = "DTAK_VERKNUEPFUNG";
	public static final String DTAK_IK_PARTNER = "DTAK_IK_PARTNER";
	public static final String DTAK_ABRECHNUNGSCODE = "DTAK_ABRECHNUNGSCODE";

	public DTA_Kostentraeger() {
	}

	public DTA_Kostentraeger(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DTA_KOSTENTRAEGER, (DanUserAuthorization) null, "stammdaten", "onlyItem.dTA_Kostentraeger");
		lTable.setAlias("DTAK");
		lTable.setCorrespondingClass(DTA_Kostentraeger.class);
		lTable.addColumn(new ColumnDescription(DTAK_PERS_ID, lTable, false, 15, Person.class));
		lTable.addColumn(new ColumnDescription(DTAK_IK, lTable, false, 9, String.class));
		lTable.addColumn(new ColumnDescription(DTAK_VERKNUEPFUNG, lTable, false, 2, String.class));
		lTable.addColumn(new ColumnDescription(DTAK_IK_PARTNER, lTable, true, 9, String.class));
		lTable.addColumn(new ColumnDescription(DTAK_ABRECHNUNGSCODE, lTable, true, 2, String.class));
		return lTable;
	}

	/** Institutionskennzeichen des Kostentraegers */
	public String getIK() {
		return (String) getValue(DTAK_IK);
	}

	/** Art der Verknuepfung ("01" Kostentraeger, "02"/"03" Datenannahmestelle, "09" Papierannahmestelle) */
	public String getVerknuepfung() {
		return (String) getValue(DTAK_VERKNUEPFUNG);
	}

	/** Institutionskennzeichen der verknuepften Stelle */
	public String getInstituskennzeichen() {
		return (String) getValue(DTAK_IK_PARTNER);
	}
}
