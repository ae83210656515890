/*
 * Maps a named sonstiges Risiko belonging to one AnamneseTyp, with a bit field of linked
 * assessments and an optional current flag. isAktuell, toString and queryAlleSonstigeRisiken all
 * treat a null flag as current, and the query does this in SQL with COALESCE.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.SIS_SonstigesRisikoAssessmentBitValue;
import dan.stammdaten.shared.AktuellComboBoxModel;
import dan.util.AnamneseTyp;
import dan.util.DanBit;

import java.util.ArrayList;

/** Ein sonstiges Risiko der Risikomatrix einer Anamnese (SIS) mit den Assessments, die es verknuepft. */
public class Sonstiges_Risiko extends BusinessObject {

	public static final String SONSTIGE_RISIKEN = "SONSTIGE_RISIKEN";
	public static final String SORI_BEZEICHNUNG = "SORI_BEZEICHNUNG";
	public static final String SORI_ANAMNESE_TYP = "SORI_ANAMNESE_TYP";
	public static final String SORI_ASSESSMENT_BIT = "SORI_ASSESSMENT_BIT";
	public static final String SORI_AKTUELL_KZ = "SORI_AKTUELL_KZ";

	public Sonstiges_Risiko() {
	}

	public Sonstiges_Risiko(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SONSTIGE_RISIKEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.sonstiges_Risiko");
		lTable.setAlias("SORI");
		lTable.setCorrespondingClass(Sonstiges_Risiko.class);
		lTable.setGeoconName("risiko");
		lTable.setGeoconNameForId("soriID");
		lTable.addColumn(new ColumnDescription(SORI_BEZEICHNUNG, lTable, false, 100, String.class));
		lTable.getColumn(SORI_BEZEICHNUNG).setGeoconName("name");
		lTable.addColumn(new ColumnDescription(SORI_ANAMNESE_TYP, lTable, false, 2, AnamneseTyp.class));
		lTable.addColumn(new ColumnDescription(SORI_ASSESSMENT_BIT, lTable, true, 15, DanBit.class));
		lTable.addColumn(new ColumnDescription(SORI_AKTUELL_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public String getBezeichnungOhneAktuell() {
		return (String) getValue(SORI_BEZEICHNUNG);
	}

	public boolean isAktuell() {
		// Only an explicit FALSE makes the risk not current; TRUE and null both count as current.
		return !Boolean.FALSE.equals(getValue(SORI_AKTUELL_KZ));
	}

	/** Die verknuepften Assessments (Bits nach SIS_SonstigesRisikoAssessmentBitValue), null ohne */
	public DanBit getAssessmentBit() {
		return (DanBit) getValue(SORI_ASSESSMENT_BIT);
	}

	public boolean isAssessmentBitKontraktur() {
		DanBit lBit = getAssessmentBit();
		// The bit index comes from SIS_SonstigesRisikoAssessmentBitValue.KONTRAKTUR; without a bit
		// field the result is false.
		return lBit != null && lBit.getBit(SIS_SonstigesRisikoAssessmentBitValue.KONTRAKTUR.getNrBit());
	}

	/** Die sonstigen Risiken der Anamneseform, nach Bezeichnung: aktuelle, ehemalige oder alle (AktuellComboBoxModel) */
	public static ArrayList<Sonstiges_Risiko> queryAlleSonstigeRisiken(DanConnection pDanConnection, AnamneseTyp pAnamneseTyp, String pAktuell)
			throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Sonstiges_Risiko.class);
		// ALLE filters only by AnamneseTyp. Any other value compares COALESCE(flag, TRUE) with
		// TRUE for AKTUELLE and with FALSE otherwise, so a null flag is listed among current
		// risks; for example, AKTUELLE with a null flag gives TRUE = TRUE. A value that is neither
		// ALLE nor AKTUELLE, null included, selects the non-current risks.
		if (AktuellComboBoxModel.ALLE.equals(pAktuell)) {
			lQuery.setWhereClause("SORI_ANAMNESE_TYP = ?", pAnamneseTyp);
		} else {
			lQuery.setWhereClause("SORI_ANAMNESE_TYP = ? AND COALESCE(SORI_AKTUELL_KZ, ?) = ?", pAnamneseTyp, Boolean.TRUE,
					Boolean.valueOf(AktuellComboBoxModel.AKTUELLE.equals(pAktuell)));
		}
		lQuery.setOrderByClause(" ORDER BY SORI_BEZEICHNUNG");
		return lQuery.executeQuery(pDanConnection);
	}

	@Override
	public String toString() {
		// The suffix is added exactly when isAktuell is false, that is, when the flag is stored as
		// FALSE.
		return isAktuell() ? getBezeichnungOhneAktuell() : getBezeichnungOhneAktuell() + " (nicht aktuell)";
	}
}
