/*
 * Maps the link table ENP_MASSNAHMEN_DIAGNOSEN, where each row pairs one Massnahme with one
 * EnpBewohnerDiagnose; the class offers typed accessors for both ends. queryFuerMassnahmen loads
 * the links for a list of measures and joins in the resident diagnosis, so callers can go from a
 * measure to its diagnosis text without a second query.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Die Verbindung einer Massnahme mit einer Pflegediagnose (ENP) des Bewohners. */
public class EnpMassnahmenDiagnose extends BusinessObject {

	public static final String ENP_MASSNAHMEN_DIAGNOSEN = "ENP_MASSNAHMEN_DIAGNOSEN";
	public static final String ENMD_MASS_ID = "ENMD_MASS_ID";
	public static final String ENMD_ENBD_ID = "ENMD_ENBD_ID";

	public EnpMassnahmenDiagnose() {
	}

	public EnpMassnahmenDiagnose(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ENP_MASSNAHMEN_DIAGNOSEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.enpMassnahmenDiagnose");
		lTable.setAlias("ENMD");
		lTable.setCorrespondingClass(EnpMassnahmenDiagnose.class);
		lTable.addColumn(new ColumnDescription(ENMD_MASS_ID, lTable, false, 15, Massnahme.class));
		lTable.addColumn(new ColumnDescription(ENMD_ENBD_ID, lTable, false, 15, EnpBewohnerDiagnose.class));
		return lTable;
	}

	public Massnahme getMassnahme() {
		return (Massnahme) getValue(ENMD_MASS_ID);
	}

	public void setMassnahme(Massnahme pMassnahme) {
		setValue(ENMD_MASS_ID, pMassnahme);
	}

	public EnpBewohnerDiagnose getBewohnerDiagnose() {
		return (EnpBewohnerDiagnose) getValue(ENMD_ENBD_ID);
	}

	public void setEnpBewohnerDiagnose(EnpBewohnerDiagnose pDiagnose) {
		setValue(ENMD_ENBD_ID, pDiagnose);
	}

	/** Die Diagnosen der Massnahmen pMassnahmen, samt Bewohnerdiagnose */
	public static ArrayList<EnpMassnahmenDiagnose> queryFuerMassnahmen(ArrayList<Massnahme> pMassnahmen) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(EnpMassnahmenDiagnose.class);
		// The join on ENMD_ENBD_ID lets getBewohnerDiagnose return the loaded diagnosis for each
		// result row.
		lQuery.addJoinQuery(ENMD_ENBD_ID, new QueryDefinition(EnpBewohnerDiagnose.class));
		// Restricts ENMD_MASS_ID to the measures in pMassnahmen; unlike
		// EnpBewohnerDiagnose.queryDiagnosen, no connection is passed here.
		return lQuery.executeQuery(ENMD_MASS_ID, pMassnahmen);
	}
}
