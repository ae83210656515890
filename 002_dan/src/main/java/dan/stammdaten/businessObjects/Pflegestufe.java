/*
 * Describes the PFLEGESTUFEN table with its name, number, grade, type and aktuell flag, and gives
 * typed access to these columns. The static helpers read one row by id, list the rows of the
 * current mandant filtered by type and optionally by the aktuell flag, and compare two rows by
 * grade to choose an AntragsTyp. isGrad1_5 and vergleichePflegestufen depend only on PFST_GRAD
 * and, for isGrad1_5, on PFST_TYP.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.AntragsTyp;
import dan.stammdaten.businessObjects.util.PflegestufenTyp;

import java.util.ArrayList;

/** Eine Pflegestufe (bis 2016) oder ein Pflegegrad (PFST_GRAD 1 bis 5). */
public class Pflegestufe extends BusinessObject {

	public static final String PFLEGESTUFEN = "PFLEGESTUFEN";
	public static final String PFST_BEZEICHNUNG = "PFST_BEZEICHNUNG";
	public static final String PFST_NUMMER = "PFST_NUMMER";
	public static final String PFST_GRAD = "PFST_GRAD";
	public static final String PFST_TYP = "PFST_TYP";
	public static final String PFST_AKTUELL_KZ = "PFST_AKTUELL_KZ";

	public Pflegestufe() {
	}

	public Pflegestufe(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PFLEGESTUFEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.pflegestufe");
		lTable.setAlias("PFST");
		lTable.setCorrespondingClass(Pflegestufe.class);
		// The external names of the table and of its id column.
		lTable.setGeoconName("pflegestufe");
		lTable.setGeoconNameForId("pfstID");
		lTable.addColumn(new ColumnDescription(PFST_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.getColumn(PFST_BEZEICHNUNG).setGeoconName("name");
		lTable.addColumn(new ColumnDescription(PFST_NUMMER, lTable, true, 10, String.class));
		// The grade is a Long of length 2. The comparisons below are based on it.
		lTable.addColumn(new ColumnDescription(PFST_GRAD, lTable, true, 2, Long.class));
		lTable.addColumn(new ColumnDescription(PFST_TYP, lTable, true, 2, PflegestufenTyp.class));
		lTable.addColumn(new ColumnDescription(PFST_AKTUELL_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(PFST_BEZEICHNUNG);
	}

	public String getNummer() {
		return (String) getValue(PFST_NUMMER);
	}

	public Long getGrad() {
		return (Long) getValue(PFST_GRAD);
	}

	public PflegestufenTyp getTyp() {
		return (PflegestufenTyp) getValue(PFST_TYP);
	}

	public Boolean getIsAktuell() {
		return (Boolean) getValue(PFST_AKTUELL_KZ);
	}

	public void setBezeichnung(String pWert) {
		setValue(PFST_BEZEICHNUNG, pWert);
	}

	public void setNummer(String pWert) {
		setValue(PFST_NUMMER, pWert);
	}

	public void setIsAktuell(Boolean pWert) {
		setValue(PFST_AKTUELL_KZ, pWert);
	}

	/** Ein Pflegegrad 1 bis 5 */
	public boolean isGrad1_5() {
		Long lGrad = getGrad();
		// Example: type PFLEGEGRAD with grade 3 gives true. Grade 0, grade 6, a null grade or any
		// other type gives false.
		return PflegestufenTyp.PFLEGEGRAD.equals(getTyp()) && lGrad != null && lGrad.longValue() >= 1 && lGrad.longValue() <= 5;
	}

	public static Pflegestufe getPflegestufe(Long pId, DanConnection pDanConnection) throws Exception {
		// Reads the row through the connection passed in, not through the default one.
		return (Pflegestufe) BusinessObjectUtil.getBusinessObject(pDanConnection, pId, Pflegestufe.class);
	}

	/** Die Pflegestufen des Mandanten vom Typ pTyp; pAktuell: nur aktuelle (true) oder ehemalige (false), null: alle */
	public static ArrayList<Pflegestufe> queryPflegestufeFilter(Boolean pAktuell, PflegestufenTyp pTyp) throws Exception {
		WhereBedingung lWhere = new WhereBedingung().addAktuellerMandant("PFST").add(PFST_TYP + " = ?", pTyp);
		// With null, no condition on the aktuell flag is added, so both current and former rows
		// are returned.
		if (pAktuell != null) {
			lWhere.add(PFST_AKTUELL_KZ + " = ?", pAktuell);
		}
		QueryDefinition lQuery = new QueryDefinition(Pflegestufe.class);
		lWhere.setzeIn(lQuery);
		// Sorted by PFST_NUMMER, which is declared as a String column.
		lQuery.setOrderByClause(" ORDER BY " + PFST_NUMMER);
		return lQuery.executeQuery();
	}

	/** Hoeher- oder Rueckstufung von pAlt nach pNeu nach dem Grad; ohne vergleichbaren Grad SONSTIGES */
	public static AntragsTyp vergleichePflegestufen(Pflegestufe pAlt, Pflegestufe pNeu) {
		Long lAlt = pAlt == null ? null : pAlt.getGrad();
		Long lNeu = pNeu == null ? null : pNeu.getGrad();
		// A null level, a null grade or two equal grades all give SONSTIGES. The type is not
		// compared.
		if (lAlt == null || lNeu == null || lAlt.equals(lNeu)) {
			return AntragsTyp.SONSTIGES;
		}
		// Example: grade 2 to grade 3 gives HOEHERSTUFUNG, and grade 3 to grade 2 gives
		// RUECKSTUFUNG.
		return lNeu.longValue() > lAlt.longValue() ? AntragsTyp.HOEHERSTUFUNG : AntragsTyp.RUECKSTUFUNG;
	}
	@Override
	public String toString() {
		// Falls back to the inherited text when the name is null.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
