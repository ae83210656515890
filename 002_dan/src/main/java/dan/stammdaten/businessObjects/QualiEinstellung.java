/*
 * Each row stores one setting type for an Einrichtungskennung. A date-typed setting keeps its
 * value in QVES_DATUM and every other type in QVES_LONG. queryEinstellungen loads a Kennung's rows
 * grouped by type. getValueOfFields and setValueOfFields then read and edit one such group in
 * memory. Clearing a value only marks the row for deletion, and nothing here writes to the
 * database.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.QIEinstellungFeldTyp;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.HashMap;

/** Eine Einstellung (QVES_TYP) einer Einrichtungskennung fuer die Qualitaetsindikatoren: eine Zahl oder ein Datum. */
public class QualiEinstellung extends BusinessObject {

	public static final String QUALI_EINSTELLUNGEN = "QUALI_EINSTELLUNGEN";
	public static final String QVES_EIKE_ID = "QVES_EIKE_ID";
	public static final String QVES_TYP = "QVES_TYP";
	public static final String QVES_LONG = "QVES_LONG";
	public static final String QVES_DATUM = "QVES_DATUM";

	public QualiEinstellung() {
	}

	public QualiEinstellung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(QUALI_EINSTELLUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.qualiEinstellung");
		lTable.setAlias("QVES");
		lTable.setCorrespondingClass(QualiEinstellung.class);
		lTable.addColumn(new ColumnDescription(QVES_EIKE_ID, lTable, false, 15, Einrichtungskennung.class));
		lTable.addColumn(new ColumnDescription(QVES_TYP, lTable, false, 3, QIEinstellungFeldTyp.class));
		lTable.addColumn(new ColumnDescription(QVES_LONG, lTable, true, 10, Long.class));
		lTable.addColumn(new ColumnDescription(QVES_DATUM, lTable, true, DanDate.class));
		return lTable;
	}

	private QIEinstellungFeldTyp getTyp() {
		return (QIEinstellungFeldTyp) getValue(QVES_TYP);
	}

	/** Kopie derselben Zeile ohne Einrichtungskennung (die Kopie einer Kennung setzt sich selbst ein) */
	public QualiEinstellung cloneWithoutKennung() {
		QualiEinstellung lClone = (QualiEinstellung) clone();
		lClone.setValue(QVES_EIKE_ID, null);
		return lClone;
	}

	private static String getSpalte(QIEinstellungFeldTyp pTyp) {
		// Only settings whose data class is DanDate go to QVES_DATUM; every other type is stored
		// in QVES_LONG. Reading and writing both pass through this method, so they always use the
		// same column.
		return pTyp.getDatenClass() == DanDate.class ? QVES_DATUM : QVES_LONG;
	}

	/** Die Einstellungen der Kennung nach Typ */
	public static HashMap<QIEinstellungFeldTyp, ArrayList<QualiEinstellung>> queryEinstellungen(DanConnection pDanConnection, Einrichtungskennung pKennung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(QualiEinstellung.class);
		// pKennung must not be null, since its id is read to bind the parameter.
		lQuery.setWhereClause("QVES_EIKE_ID = ?", pKennung.getId());
		HashMap<QIEinstellungFeldTyp, ArrayList<QualiEinstellung>> lMap = new HashMap<>();
		for (Object lObject : lQuery.executeQuery(pDanConnection)) {
			QualiEinstellung lEinstellung = (QualiEinstellung) lObject;
			// Rows are grouped by type, and a type with no row gets no key. Callers therefore
			// receive null for it, which getValueOfFields and setValueOfFields both accept.
			lMap.computeIfAbsent(lEinstellung.getTyp(), pTyp -> new ArrayList<>()).add(lEinstellung);
		}
		return lMap;
	}

	/** Der Wert der Einstellung (ohne die zum Loeschen markierten Zeilen), null ohne */
	public static Object getValueOfFields(QIEinstellungFeldTyp pTyp, ArrayList<QualiEinstellung> pEinstellungen) {
		if (pEinstellungen != null) {
			for (QualiEinstellung lEinstellung : pEinstellungen) {
				// Rows marked for deletion count as absent, and the first unmarked row wins. After
				// setValueOfFields with a null value, this returns null even though the row still
				// exists in the database.
				if (!lEinstellung.isShouldBeDeleted()) {
					return lEinstellung.getValue(getSpalte(pTyp));
				}
			}
		}
		return null;
	}

	/** Setzt den Wert der Einstellung: in der vorhandenen Zeile, in einer neuen, oder ohne Wert zum Loeschen markiert */
	public static ArrayList<QualiEinstellung> setValueOfFields(Einrichtungskennung pKennung, QIEinstellungFeldTyp pTyp, Object pValue, ArrayList<QualiEinstellung> pEinstellungen) {
		// The caller must keep the returned list: for a null input a new list is made here, and a
		// row added to it is reachable only through that list.
		ArrayList<QualiEinstellung> lListe = pEinstellungen != null ? pEinstellungen : new ArrayList<>();
		if (lListe.isEmpty()) {
			// Clearing a setting that has no row leaves nothing to delete, so the empty list is
			// returned unchanged and no row is created.
			if (pValue == null) {
				return lListe;
			}
			QualiEinstellung lNeu = new QualiEinstellung();
			lNeu.setValue(QVES_EIKE_ID, pKennung);
			lNeu.setValue(QVES_TYP, pTyp);
			lListe.add(lNeu);
		}
		// Only the first row is written, whether it was just created or was loaded.
		QualiEinstellung lEinstellung = lListe.get(0);
		lEinstellung.setValue(getSpalte(pTyp), pValue);
		// A null value marks the row for deletion, and setting a value again clears the mark.
		// Example: a row holding 30 is set to null, so it is marked and getValueOfFields returns
		// null; setting 45 afterwards writes 45 and unmarks the row.
		lEinstellung.setShouldBeDeleted(pValue == null);
		return lListe;
	}
}
