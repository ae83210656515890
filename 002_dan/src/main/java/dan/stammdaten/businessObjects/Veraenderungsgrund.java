/*
 * Maps a row of VERAENDERUNGSGRUENDE with a name, a one-character kind code and a flag for day
 * care limited to self-payers. The getters hand back the raw kind code and turn the flag into a
 * plain boolean.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Der Grund einer Veraenderung der Abrechnung (Art "E": Erhoehung). */
public class Veraenderungsgrund extends BusinessObject {

	public static final String VERAENDERUNGSGRUENDE = "VERAENDERUNGSGRUENDE";
	public static final String VEGR_BEZEICHNUNG = "VEGR_BEZEICHNUNG";
	public static final String VEGR_ART = "VEGR_ART";
	public static final String VEGR_TAGESPFLEGE_NUR_SZ_KZ = "VEGR_TAGESPFLEGE_NUR_SZ_KZ";

	public Veraenderungsgrund() {
	}

	public Veraenderungsgrund(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VERAENDERUNGSGRUENDE, (DanUserAuthorization) null, "stammdaten", "onlyItem.veraenderungsgrund");
		lTable.setAlias("VEGR");
		lTable.setCorrespondingClass(Veraenderungsgrund.class);
		lTable.addColumn(new ColumnDescription(VEGR_BEZEICHNUNG, lTable, false, 50, String.class));
		// Length 1 keeps the kind to a single character code.
		lTable.addColumn(new ColumnDescription(VEGR_ART, lTable, true, 1, String.class));
		lTable.addColumn(new ColumnDescription(VEGR_TAGESPFLEGE_NUR_SZ_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(VEGR_BEZEICHNUNG);
	}

	/**
	 * Returns the stored code unchanged, for example "E", or null when none is set.
	 */
	public String getVeraenderungsArt() {
		return (String) getValue(VEGR_ART);
	}

	/**
	 * A null flag counts as false.
	 */
	public boolean isTagespflegeNurSelbstzahler() {
		return Boolean.TRUE.equals(getValue(VEGR_TAGESPFLEGE_NUR_SZ_KZ));
	}

	@Override
	public String toString() {
		// Falls back to the superclass text when the name is null.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
