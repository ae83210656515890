/*
 * Maps rows of MASSNAHME_FELDER to objects, each tying a typed value to a Massnahme, a resident
 * and optionally a Sonstiges_Risiko. The value is kept as a string in MAFE_WERT, and getWert and
 * setWert convert it through the row's AnamneseFeldTyp, so the field type must be present before
 * either is used. isGesetzt builds on getWert, and isAnyValueOfFieldsSet builds on isGesetzt to
 * test a whole list. Two static queries load fields and group them by field type, or by Massnahme
 * ID and then field type.
 */
package dan.stammdaten.businessObjects;

import java.util.HashMap;
import java.util.ArrayList;
import de.danprodukte.amboff.sis.SIS_RisikoBitValue;
import dan.util.Uhr;
import dan.util.DanDate;
import dan.util.DanBit;
import dan.database.QueryDefinition;
import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;

/** Ein Feld einer Massnahme (MAFE_FELD_TYP) mit seinem Wert. */
public class Massnahme_Feld extends BusinessObject {

	public static final String MASSNAHME_FELDER = "MASSNAHME_FELDER";
	public static final String MAFE_PERSCLIENT_ID = "MAFE_PERSCLIENT_ID";
	public static final String MAFE_MASS_ID = "MAFE_MASS_ID";
	public static final String MAFE_FELD_TYP = "MAFE_FELD_TYP";
	public static final String MAFE_WERT = "MAFE_WERT";
	public static final String MAFE_SORI_ID = "MAFE_SORI_ID";

	public Massnahme_Feld() {
	}

	public Massnahme_Feld(Long pId) {
		super(pId);
	}

	/**
	 * Column order matches the constants; the reference columns carry their target classes
	 * (Bewohner, Massnahme, AnamneseFeldTyp, Sonstiges_Risiko), while the value is a plain string
	 * of up to 4000 characters.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MASSNAHME_FELDER, (DanUserAuthorization) null, "stammdaten", "onlyItem.massnahme_Feld");
		lTable.setAlias("MAFE");
		lTable.setCorrespondingClass(Massnahme_Feld.class);
		lTable.addColumn(new ColumnDescription(MAFE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(MAFE_MASS_ID, lTable, false, 15, Massnahme.class));
		lTable.addColumn(new ColumnDescription(MAFE_FELD_TYP, lTable, false, 5, AnamneseFeldTyp.class));
		lTable.addColumn(new ColumnDescription(MAFE_WERT, lTable, true, 4000, String.class));
		lTable.addColumn(new ColumnDescription(MAFE_SORI_ID, lTable, true, 15, Sonstiges_Risiko.class));
		return lTable;
	}

	public Massnahme getMassnahme() {
		return (Massnahme) getValue(MAFE_MASS_ID);
	}

	public AnamneseFeldTyp getFeldTyp() {
		return (AnamneseFeldTyp) getValue(MAFE_FELD_TYP);
	}

	public Sonstiges_Risiko getSonstigesRisiko() {
		return (Sonstiges_Risiko) getValue(MAFE_SORI_ID);
	}

	/** Der Wert im Typ des Feldes (String, Boolean, DanBit oder Long) */
	public Object getWert() {
		// Conversion is chosen by the field type, so a row with no MAFE_FELD_TYP throws a
		// NullPointerException here.
		return getFeldTyp().fromWertString((String) getValue(MAFE_WERT));
	}

	public void setWert(Object pWert) {
		// Set the field type before the value, because the string form depends on it.
		setValue(MAFE_WERT, getFeldTyp().toWertString(pWert));
	}

	/** Ist das Feld gesetzt (ja bzw. Risiko ja)? */
	public boolean isGesetzt() {
		Object lWert = getWert();
		// Only a Boolean TRUE or a DanBit with the RISIKO_JA bit set counts; a String, a Long or
		// null is never treated as set.
		return Boolean.TRUE.equals(lWert) || (lWert instanceof DanBit && ((DanBit) lWert).getBit(SIS_RisikoBitValue.RISIKO_JA.getNrBit()));
	}

	/** Ist eines der Felder gesetzt (bei pRisiko: eines zu diesem sonstigen Risiko)? Ohne Felder (null) nicht */
	public static boolean isAnyValueOfFieldsSet(ArrayList<Massnahme_Feld> pFelder, Sonstiges_Risiko pRisiko) {
		if (pFelder == null) {
			return false;
		}
		for (Massnahme_Feld lFeld : pFelder) {
			// With pRisiko null every field is checked; otherwise only fields whose risk has the
			// same ID. For example, a field with risk ID 7 and value TRUE matches pRisiko 7, while
			// a field with no risk is skipped.
			if ((pRisiko == null || (lFeld.getSonstigesRisiko() != null && pRisiko.getId().equals(lFeld.getSonstigesRisiko().getId()))) && lFeld.isGesetzt()) {
				return true;
			}
		}
		return false;
	}

	/** Die Felder der Massnahmen des Bewohners, die jetzt laufen, nach Feldtyp */
	public static HashMap<AnamneseFeldTyp, ArrayList<Massnahme_Feld>> queryAktuelleMassnahmeFelder(DanConnection pDanConnection, Bewohner pBewohner)
			throws Exception {
		// One timestamp serves both bounds, so the window is consistent: a Massnahme counts if it
		// is not ended, GUELTIG_VON <= now and GUELTIG_BIS > now, making the end exclusive.
		DanDate lJetzt = Uhr.getTime();
		QueryDefinition lQuery = new QueryDefinition(Massnahme_Feld.class);
		lQuery.setWhereClause("MAFE_MASS_ID IN (SELECT MASS_ID FROM MASSNAHMEN WHERE MASS_PERSCLIENT_ID = ? AND MASS_IST_BEENDET = ? AND MASS_GUELTIG_VON <= ? "
				+ "AND MASS_GUELTIG_BIS > ?)", pBewohner, Boolean.FALSE, lJetzt, lJetzt);
		HashMap<AnamneseFeldTyp, ArrayList<Massnahme_Feld>> lMap = new HashMap<>();
		for (Object lFeld : lQuery.executeQuery(pDanConnection)) {
			// Field types with no rows get no key, so callers receive null rather than an empty
			// list for them.
			lMap.computeIfAbsent(((Massnahme_Feld) lFeld).getFeldTyp(), pTyp -> new ArrayList<>()).add((Massnahme_Feld) lFeld);
		}
		return lMap;
	}

	/** Die Felder der Massnahmen nach der ID der Massnahme und Feldtyp */
	public static HashMap<Long, HashMap<AnamneseFeldTyp, ArrayList<Massnahme_Feld>>> queryMassnahmeFelder(DanConnection pDanConnection,
			ArrayList<Massnahme> pMassnahmen) throws Exception {
		HashMap<Long, HashMap<AnamneseFeldTyp, ArrayList<Massnahme_Feld>>> lMap = new HashMap<>();
		ArrayList<Long> lIds = new ArrayList<>();
		// pMassnahmen must not be null; duplicates only repeat IDs in the query list.
		for (Massnahme lMassnahme : pMassnahmen) {
			lIds.add(lMassnahme.getId());
		}
		// An empty ID list returns the empty map without running the query.
		if (lIds.isEmpty()) {
			return lMap;
		}
		QueryDefinition lQuery = new QueryDefinition(Massnahme_Feld.class);
		for (Object lObject : lQuery.executeQuery(pDanConnection, MAFE_MASS_ID, lIds)) {
			Massnahme_Feld lFeld = (Massnahme_Feld) lObject;
			// Groups twice: for Massnahme 12 with two fields of one type, the result is {12:
			// {type: [f1, f2]}}.
			lMap.computeIfAbsent(lFeld.getMassnahme().getId(), pId -> new HashMap<>()).computeIfAbsent(lFeld.getFeldTyp(), pTyp -> new ArrayList<>())
					.add(lFeld);
		}
		return lMap;
	}
}
