/*
 * Stores the extra field values of a measure execution as rows of DURCHFUEHRUNG_FELDER, each row
 * holding a field type plus typed value columns. queryDurchfuehrungsFelder loads an execution's
 * rows grouped by type, and getValueOfFields turns one type's rows back into a single value.
 * setValueOfFields writes a value into rows, reusing loaded rows and marking surplus stored rows
 * for deletion. Reading and writing must put each value class in the same column, or stored values
 * come back wrong.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.DanPersistentEnum;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanBit;
import dan.util.DanDate;

import de.danprodukte.amboff.database.types.BlutgasanalyseValue;
import de.danprodukte.amboff.database.types.DurchfuehrungsFeldTyp;
import de.danprodukte.amboff.database.types.Geraeteparameter;
import de.danprodukte.amboff.database.types.GeraetparameterValue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ein Zusatzfeld einer Durchfuehrung (MSDF_TYP). Bitreihen stehen in einer Zeile je gesetztem Bit
 * (MSDF_LONG = Bitnummer), Zahlen, Aufzaehlungen (DatabaseTag) und Ja/Nein (1/0) in MSDF_LONG, Texte
 * in MSDF_TEXT, Datumswerte in MSDF_DATUM, Geraete- und Blutgaswerte in MSDF_ZAHL.
 */
public class Durchfuehrung_Feld extends BusinessObject {

	public static final String DURCHFUEHRUNG_FELDER = "DURCHFUEHRUNG_FELDER";
	public static final String MSDF_MSDU_ID = "MSDF_MSDU_ID";
	public static final String MSDF_PERSCLIENT_ID = "MSDF_PERSCLIENT_ID";
	public static final String MSDF_TYP = "MSDF_TYP";
	public static final String MSDF_TEXT = "MSDF_TEXT";
	public static final String MSDF_LONG = "MSDF_LONG";
	public static final String MSDF_ZAHL = "MSDF_ZAHL";
	public static final String MSDF_DATUM = "MSDF_DATUM";

	public Durchfuehrung_Feld() {
	}

	public Durchfuehrung_Feld(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DURCHFUEHRUNG_FELDER, (DanUserAuthorization) null, "stammdaten", "onlyItem.durchfuehrung_Feld");
		lTable.setAlias("MSDF");
		lTable.setCorrespondingClass(Durchfuehrung_Feld.class);
		lTable.addColumn(new ColumnDescription(MSDF_MSDU_ID, lTable, false, 15, MassnahmenDurchfuehrung.class));
		// Every row also carries the resident, which setValueOfFields copies from the execution.
		lTable.addColumn(new ColumnDescription(MSDF_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(MSDF_TYP, lTable, false, 3, DurchfuehrungsFeldTyp.class));
		lTable.addColumn(new ColumnDescription(MSDF_TEXT, lTable, true, 254, String.class));
		lTable.addColumn(new ColumnDescription(MSDF_LONG, lTable, true, 15, Long.class));
		lTable.addColumn(new ColumnDescription(MSDF_ZAHL, lTable, true, 10, Double.class));
		ColumnDescription lDatum = new ColumnDescription(MSDF_DATUM, lTable, true, DanDate.class);
		lDatum.setZeitSpeichern(true);
		lTable.addColumn(lDatum);
		return lTable;
	}

	public DurchfuehrungsFeldTyp getFeldTyp() {
		return (DurchfuehrungsFeldTyp) getValue(MSDF_TYP);
	}

	/** Kopie als neue Zeile ohne Durchfuehrung */
	public Durchfuehrung_Feld cloneWithoutDurchfuehrung() {
		Durchfuehrung_Feld lClone = (Durchfuehrung_Feld) clone();
		// Without an id the copy counts as not yet stored, the same test setValueOfFields applies;
		// all value columns are kept.
		lClone.setId(null);
		lClone.setValue(MSDF_MSDU_ID, null);
		return lClone;
	}

	/** Die Felder der Durchfuehrung nach Typ */
	public static HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>> queryDurchfuehrungsFelder(DanConnection pDanConnection, MassnahmenDurchfuehrung pDurchfuehrung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Durchfuehrung_Feld.class);
		lQuery.setWhereClause("MSDF_MSDU_ID = ?", pDurchfuehrung.getId());
		// Ordering by id keeps each type's list stable, which matters because setValueOfFields
		// reuses rows by their position.
		lQuery.setOrderByClause(" ORDER BY MSDF_ID");
		HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>> lMap = new HashMap<>();
		for (Object lObject : lQuery.executeQuery(pDanConnection)) {
			Durchfuehrung_Feld lFeld = (Durchfuehrung_Feld) lObject;
			// A type gets its list on its first row; types without rows have no key, and both
			// value methods accept the resulting null list.
			lMap.computeIfAbsent(lFeld.getFeldTyp(), pTyp -> new ArrayList<>()).add(lFeld);
		}
		return lMap;
	}

	/** Der Wert des Feldtyps aus seinen Zeilen (ohne die zum Loeschen markierten), null ohne Wert */
	public static Object getValueOfFields(DurchfuehrungsFeldTyp pTyp, ArrayList<Durchfuehrung_Feld> pFelder) {
		// Skipping rows marked for deletion makes a value that setValueOfFields has just cleared
		// read back as null before anything is saved.
		ArrayList<Durchfuehrung_Feld> lFelder = new ArrayList<>();
		if (pFelder != null) {
			for (Durchfuehrung_Feld lFeld : pFelder) {
				if (!lFeld.isShouldBeDeleted()) {
					lFelder.add(lFeld);
				}
			}
		}
		if (lFelder.isEmpty()) {
			return null;
		}
		Class<?> lClass = pTyp.getDatenClass();
		// Except for bit sets, only the first remaining row is read.
		Durchfuehrung_Feld lFeld = lFelder.get(0);
		Long lLong = (Long) lFeld.getValue(MSDF_LONG);
		if (lClass == DanBit.class) {
			// Each remaining row sets the bit numbered by its MSDF_LONG, so rows holding 2 and 5
			// yield a bit set with bits 2 and 5.
			DanBit lBits = new DanBit(31);
			for (Durchfuehrung_Feld lBitFeld : lFelder) {
				lBits.setBit(((Long) lBitFeld.getValue(MSDF_LONG)).intValue(), true);
			}
			return lBits;
		} else if (lClass == String.class) {
			return lFeld.getValue(MSDF_TEXT);
		} else if (lClass == DanDate.class) {
			return lFeld.getValue(MSDF_DATUM);
		} else if (lClass == Boolean.class) {
			// Any non-zero number reads as true, 0 as false, and null stays null.
			return lLong == null ? null : Boolean.valueOf(lLong.longValue() != 0);
		} else if (lClass == GeraetparameterValue.class) {
			// The device parameter itself comes from the field type; only the measured number is
			// stored in the row.
			return new GeraetparameterValue((Geraeteparameter) pTyp.getWrappedTyp(), (Double) lFeld.getValue(MSDF_ZAHL));
		} else if (lClass == BlutgasanalyseValue.class) {
			return new BlutgasanalyseValue((Double) lFeld.getValue(MSDF_ZAHL));
		} else if (lClass.isEnum() && lLong != null) {
			for (Object lKonstante : lClass.getEnumConstants()) {
				if (lLong.equals(((DanPersistentEnum<?>) lKonstante).getDatabaseTag())) {
					return lKonstante;
				}
			}
		}
		return lLong;
	}

	/**
	 * Setzt den Wert des Feldtyps der Durchfuehrung: vorhandene Zeilen werden wiederverwendet, ueberzaehlige
	 * zum Loeschen markiert. Liefert die Zeilen, null wenn es keine gibt.
	 */
	public static ArrayList<Durchfuehrung_Feld> setValueOfFields(MassnahmenDurchfuehrung pDurchfuehrung, DurchfuehrungsFeldTyp pTyp, Object pValue, ArrayList<Durchfuehrung_Feld> pFelder) {
		// Each Object[] is one row, in the column order text, long, number, date used by the
		// setValue calls below.
		ArrayList<Object[]> lZeilen = new ArrayList<>();
		if (pValue instanceof DanBit) {
			DanBit lBits = (DanBit) pValue;
			// One row for each set bit: bits 0 and 3 give two rows with MSDF_LONG 0 and 3, and an
			// empty bit set gives no rows.
			for (int i = 0; i < lBits.getNrBits(); i++) {
				if (lBits.getBit(i)) {
					lZeilen.add(new Object[] { null, Long.valueOf(i), null, null });
				}
			}
		} else if (pValue instanceof String) {
			lZeilen.add(new Object[] { pValue, null, null, null });
		} else if (pValue instanceof DanDate) {
			lZeilen.add(new Object[] { null, null, null, pValue });
		} else if (pValue instanceof Boolean) {
			lZeilen.add(new Object[] { null, Long.valueOf(((Boolean) pValue).booleanValue() ? 1 : 0), null, null });
		} else if (pValue instanceof GeraetparameterValue) {
			lZeilen.add(new Object[] { null, null, ((GeraetparameterValue) pValue).getValue(), null });
		} else if (pValue instanceof BlutgasanalyseValue) {
			lZeilen.add(new Object[] { null, null, ((BlutgasanalyseValue) pValue).getValue(), null });
		} else if (pValue instanceof DanPersistentEnum) {
			// Enum constants are stored by their database tag, which getValueOfFields matches back
			// to the constant.
			lZeilen.add(new Object[] { null, ((DanPersistentEnum<?>) pValue).getDatabaseTag(), null, null });
		} else if (pValue instanceof Number) {
			lZeilen.add(new Object[] { null, Long.valueOf(((Number) pValue).longValue()), null, null });
		} else if (pValue != null) {
			throw new IllegalArgumentException("Der Wert " + pValue + " passt nicht zum Feld " + pTyp);
		}
		ArrayList<Durchfuehrung_Feld> lFelder = new ArrayList<>();
		int i = 0;
		for (; i < lZeilen.size(); i++) {
			// Loaded rows are reused by position, and new rows are created only beyond their
			// count. All four value columns are overwritten, so a reused row keeps nothing of its
			// old value.
			Durchfuehrung_Feld lFeld = pFelder != null && i < pFelder.size() ? pFelder.get(i) : new Durchfuehrung_Feld();
			// Clears any deletion mark an earlier call may have put on this reused row.
			lFeld.setShouldBeDeleted(false);
			lFeld.setValue(MSDF_MSDU_ID, pDurchfuehrung);
			lFeld.setValue(MSDF_PERSCLIENT_ID, pDurchfuehrung.getBewohner());
			lFeld.setValue(MSDF_TYP, pTyp);
			lFeld.setValue(MSDF_TEXT, lZeilen.get(i)[0]);
			lFeld.setValue(MSDF_LONG, lZeilen.get(i)[1]);
			lFeld.setValue(MSDF_ZAHL, lZeilen.get(i)[2]);
			lFeld.setValue(MSDF_DATUM, lZeilen.get(i)[3]);
			lFelder.add(lFeld);
		}
		for (; pFelder != null && i < pFelder.size(); i++) {
			// Surplus rows without an id are dropped. Stored ones stay in the result, marked for
			// deletion, so saving the list can remove them. Three stored bit rows and a new value
			// with one bit give one reused row plus two marked rows.
			if (pFelder.get(i).getId() != null) {
				pFelder.get(i).setShouldBeDeleted(true);
				lFelder.add(pFelder.get(i));
			}
		}
		// Null only when no value rows were built and no stored surplus rows had to be marked.
		return lFelder.isEmpty() ? null : lFelder;
	}
}
