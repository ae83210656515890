/*
 * Maps one appointment of a medical prescription and loads appointments either for one
 * prescription or for many in a single query. Both loaders order the rows by time and then by id.
 * Afterwards they set the caller's own AerztlicheVerordnung object into each loaded appointment,
 * so getAerztlicheVerordnung returns that instance. queryAndSetTermine also hands every
 * prescription its list and marks it as loaded, including prescriptions that have no appointments.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ein Termin einer aerztlichen Verordnung: Uhrzeit und Dosis, ggf. alle X Stunden oder am X-ten des
 * Monats, oder nur ein Freitext.
 */
public class AerztlicheVerordnungTermin extends BusinessObject {

	public static final String AERZTL_VERORDNUNG_TERMINE = "AERZTL_VERORDNUNG_TERMINE";
	public static final String AETE_AEVO_ID = "AETE_AEVO_ID";
	public static final String AETE_PERSCLIENT_ID = "AETE_PERSCLIENT_ID";
	public static final String AETE_UHRZEIT = "AETE_UHRZEIT";
	public static final String AETE_DOSIS = "AETE_DOSIS";
	public static final String AETE_ALLE_X_STUNDEN = "AETE_ALLE_X_STUNDEN";
	public static final String AETE_XTE_IM_MONAT = "AETE_XTE_IM_MONAT";
	public static final String AETE_FREITEXT = "AETE_FREITEXT";

	public AerztlicheVerordnungTermin() {
	}

	public AerztlicheVerordnungTermin(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(AERZTL_VERORDNUNG_TERMINE, (DanUserAuthorization) null, "stammdaten", "onlyItem.aerztlicheVerordnungTermin");
		lTable.setAlias("AETE");
		lTable.setCorrespondingClass(AerztlicheVerordnungTermin.class);
		// Both reference columns pass false as the third argument and a length of 15. They point
		// at AerztlicheVerordnung and at Bewohner.
		lTable.addColumn(new ColumnDescription(AETE_AEVO_ID, lTable, false, 15, AerztlicheVerordnung.class));
		lTable.addColumn(new ColumnDescription(AETE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		// The time column gets setZeitSpeichern(true) before it is added, so the description is
		// complete when it is registered.
		ColumnDescription lUhrzeit = new ColumnDescription(AETE_UHRZEIT, lTable, true, DanDate.class);
		lUhrzeit.setZeitSpeichern(true);
		lTable.addColumn(lUhrzeit);
		lTable.addColumn(new ColumnDescription(AETE_DOSIS, lTable, true, 6, Double.class));
		lTable.addColumn(new ColumnDescription(AETE_ALLE_X_STUNDEN, lTable, true, 5, Double.class));
		lTable.addColumn(new ColumnDescription(AETE_XTE_IM_MONAT, lTable, true, 2, Long.class));
		lTable.addColumn(new ColumnDescription(AETE_FREITEXT, lTable, true, 254, String.class));
		return lTable;
	}

	public AerztlicheVerordnung getAerztlicheVerordnung() {
		return (AerztlicheVerordnung) getValue(AETE_AEVO_ID);
	}

	/**
	 * The resident is copied from the prescription so that AETE_PERSCLIENT_ID matches it. With a
	 * null prescription, only the prescription column is cleared and the previous resident value
	 * stays.
	 */
	public void setAerztlicheVerordnung(AerztlicheVerordnung pVerordnung) {
		setValue(AETE_AEVO_ID, pVerordnung);
		if (pVerordnung != null) {
			setValue(AETE_PERSCLIENT_ID, pVerordnung.getBewohner());
		}
	}

	public DanDate getUhrzeit() {
		return (DanDate) getValue(AETE_UHRZEIT);
	}

	public void setUhrzeit(DanDate pUhrzeit) {
		setValue(AETE_UHRZEIT, pUhrzeit);
	}

	public Double getDosis() {
		return (Double) getValue(AETE_DOSIS);
	}

	public Double getAlleXStunden() {
		return (Double) getValue(AETE_ALLE_X_STUNDEN);
	}

	public Long getXteImMonat() {
		return (Long) getValue(AETE_XTE_IM_MONAT);
	}

	public String getFreitext() {
		return (String) getValue(AETE_FREITEXT);
	}

	/** Die Termine der Verordnung nach Uhrzeit */
	public static ArrayList<AerztlicheVerordnungTermin> queryTermine(AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(AerztlicheVerordnungTermin.class);
		// pVerordnung must not be null, because its id is read here to bind the parameter.
		lQuery.setWhereClause("AETE_AEVO_ID = ?", pVerordnung.getId());
		// AETE_ID is the second sort key, so appointments with the same time still come back in a
		// fixed order.
		lQuery.setOrderByClause(" ORDER BY AETE_UHRZEIT, AETE_ID");
		ArrayList<AerztlicheVerordnungTermin> lTermine = lQuery.executeQuery(pDanConnection);
		for (AerztlicheVerordnungTermin lTermin : lTermine) {
			// Replaces the loaded prescription reference with pVerordnung itself, so all
			// appointments share the caller's object.
			lTermin.setValue(AETE_AEVO_ID, pVerordnung);
		}
		return lTermine;
	}

	/** Liest die Termine aller Verordnungen in einer Abfrage und setzt sie an ihren Verordnungen */
	public static void queryAndSetTermine(ArrayList<AerztlicheVerordnung> pVerordnungen, DanConnection pDanConnection) throws Exception {
		// Every prescription gets an empty list up front. The later lookup therefore finds an
		// entry for each id, and prescriptions without rows end up with an empty list instead of
		// null.
		HashMap<Long, ArrayList<AerztlicheVerordnungTermin>> lTermineJeVerordnung = new HashMap<>();
		ArrayList<Long> lIds = new ArrayList<>();
		for (AerztlicheVerordnung lVerordnung : pVerordnungen) {
			lIds.add(lVerordnung.getId());
			lTermineJeVerordnung.put(lVerordnung.getId(), new ArrayList<>());
		}
		// With an empty input list, no query is run at all.
		if (!lIds.isEmpty()) {
			QueryDefinition lQuery = new QueryDefinition(AerztlicheVerordnungTermin.class);
			lQuery.setOrderByClause(" ORDER BY AETE_UHRZEIT, AETE_ID");
			// The query receives the column AETE_AEVO_ID and the collected ids. Rows arrive
			// ordered by time and id, and appending them keeps that order within each
			// prescription's list.
			for (Object lObject : lQuery.executeQuery(pDanConnection, AETE_AEVO_ID, lIds)) {
				AerztlicheVerordnungTermin lTermin = (AerztlicheVerordnungTermin) lObject;
				// Rows are grouped by the id of the prescription they reference. For example, with
				// prescriptions 7 and 9 where only 7 has two rows, list 7 gets both in time order
				// and list 9 stays empty.
				lTermineJeVerordnung.get(lTermin.getAerztlicheVerordnung().getId()).add(lTermin);
			}
		}
		for (AerztlicheVerordnung lVerordnung : pVerordnungen) {
			ArrayList<AerztlicheVerordnungTermin> lTermine = lTermineJeVerordnung.get(lVerordnung.getId());
			for (AerztlicheVerordnungTermin lTermin : lTermine) {
				// As in queryTermine, each appointment's reference is replaced with the caller's
				// prescription object.
				lTermin.setValue(AETE_AEVO_ID, lVerordnung);
			}
			lVerordnung.setTermine(lTermine);
			// The loaded flag is set even when the list is empty, which marks prescriptions
			// without appointments as loaded too.
			lVerordnung.setTermineLoaded(true);
		}
	}
}
