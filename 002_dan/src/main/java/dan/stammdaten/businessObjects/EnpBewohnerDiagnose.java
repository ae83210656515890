/*
 * Maps the ENP_CLIENT_DIAGNOSEN table to a business object that holds a nursing diagnosis text for
 * one resident, one SIS state (Anamnese_Stand) and one topic field (AnamneseFeldTyp).
 * getTableDescription declares the columns and the classes they reference. queryDiagnosen reads
 * the diagnoses of one state, optionally narrowed to one topic field, in ENBD_ID order.
 * getCopyBeziehungen builds on queryDiagnosen to clone every diagnosis of an old SIS onto the
 * state of a new SIS. The copies come back unsaved and without an id, so storing them is left to
 * the caller.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.zippzapp.anamnese.sis.logik.SIS;

import java.util.ArrayList;

/** Eine Pflegediagnose (ENP) eines Bewohners zu einem Themenfeld eines SIS-Stands. */
public class EnpBewohnerDiagnose extends BusinessObject {

	public static final String ENP_CLIENT_DIAGNOSEN = "ENP_CLIENT_DIAGNOSEN";
	public static final String ENBD_PERSCLIENT_ID = "ENBD_PERSCLIENT_ID";
	public static final String ENBD_ANST_ID = "ENBD_ANST_ID";
	public static final String ENBD_FELD_TYP = "ENBD_FELD_TYP";
	public static final String ENBD_DIAGNOSE = "ENBD_DIAGNOSE";
	public static final String ENBD_MASS_ID = "ENBD_MASS_ID";

	public EnpBewohnerDiagnose() {
	}

	public EnpBewohnerDiagnose(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ENP_CLIENT_DIAGNOSEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.enpBewohnerDiagnose");
		lTable.setAlias("ENBD");
		lTable.setCorrespondingClass(EnpBewohnerDiagnose.class);
		lTable.addColumn(new ColumnDescription(ENBD_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(ENBD_ANST_ID, lTable, false, 15, Anamnese_Stand.class));
		lTable.addColumn(new ColumnDescription(ENBD_FELD_TYP, lTable, false, 5, AnamneseFeldTyp.class));
		lTable.addColumn(new ColumnDescription(ENBD_DIAGNOSE, lTable, false, 1000, String.class));
		lTable.addColumn(new ColumnDescription(ENBD_MASS_ID, lTable, true, 15, Massnahme.class));
		return lTable;
	}

	/** Die Massnahme, fuer die die Diagnose gestellt wurde (z.B. beim Umzug mit ihr uebernommen) */
	public void setMassnahme(Massnahme pMassnahme) {
		setValue(ENBD_MASS_ID, pMassnahme);
	}

	/** Die Diagnosen des Stands zum Themenfeld (pThemenfeld null: alle) */
	public static ArrayList<EnpBewohnerDiagnose> queryDiagnosen(DanConnection pDanConnection, Anamnese_Stand pStand, AnamneseFeldTyp pThemenfeld)
			throws Exception {
		QueryDefinition lQuery = new QueryDefinition(EnpBewohnerDiagnose.class);
		if (pThemenfeld == null) {
			// With no topic field only the state is filtered, so the result holds the diagnoses of
			// every topic field of that state.
			lQuery.setWhereClause("ENBD_ANST_ID = ?", pStand);
		} else {
			lQuery.setWhereClause("ENBD_ANST_ID = ? AND ENBD_FELD_TYP = ?", pStand, pThemenfeld);
		}
		// Ordering by ENBD_ID keeps the result in a stable order between calls.
		lQuery.setOrderByClause(" ORDER BY ENBD_ID");
		return lQuery.executeQuery(pDanConnection);
	}

	/** Kopien der Diagnosen der SIS pAlt fuer die (neue) SIS pNeu */
	public static ArrayList<BusinessObject> getCopyBeziehungen(DanConnection pDanConnection, SIS pAlt, SIS pNeu) throws Exception {
		ArrayList<BusinessObject> lKopien = new ArrayList<>();
		// Passing null as the topic field makes queryDiagnosen return all diagnoses of the old
		// state.
		for (EnpBewohnerDiagnose lDiagnose : queryDiagnosen(pDanConnection, pAlt.getAnamneseStand(), null)) {
			EnpBewohnerDiagnose lKopie = (EnpBewohnerDiagnose) lDiagnose.clone();
			// Clearing the id keeps the clone from carrying the ENBD_ID of the row it was copied
			// from.
			lKopie.setId(null);
			// Only the state column is changed here, so the copy now belongs to the new SIS.
			lKopie.setValue(ENBD_ANST_ID, pNeu.getAnamneseStand());
			lKopien.add(lKopie);
		}
		return lKopien;
	}

	@Override
	public String toString() {
		// The list text is the diagnosis itself; it is null when no diagnosis text is set.
		return (String) getValue(ENBD_DIAGNOSE);
	}
}
