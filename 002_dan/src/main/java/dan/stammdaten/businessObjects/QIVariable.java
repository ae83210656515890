package dan.stammdaten.businessObjects;

import dan.database.DanPersistentEnum;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.versions.qi.QIFeldTyp;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.Enum_TrifftZu;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.QIFeldTypEnum;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Ein Wert einer Erhebung der Qualitaetsindikatoren: eine Frage des Erhebungsbogens zu einem Bewohner oder Metadaten
 * (ohne Bewohner: der Erhebung), mit der Quelle, aus der er stammt. Der Wert steht je nach Feld in QVAR_LONG (Zahl, Ja/Nein,
 * Auswahl als Schnittstellenwert), QVAR_DATUM, QVAR_STRING oder QVAR_BITS (Bitfeld: Bit n = der Wert n trifft zu).
 */
public class QIVariable extends BusinessObject {

	public static final String QI_VARIABLEN = "QI_VARIABLEN";
	public static final String QVAR_QERH_ID = "QVAR_QERH_ID";
	public static final String QVAR_PERSCLIENT_ID = "QVAR_PERSCLIENT_ID";
	public static final String QVAR_META_TYP = "QVAR_META_TYP";
	public static final String QVAR_VAR_TYP = "QVAR_VAR_TYP";
	public static final String QVAR_QUELLE = "QVAR_QUELLE";
	public static final String QVAR_LONG = "QVAR_LONG";
	public static final String QVAR_DATUM = "QVAR_DATUM";
	public static final String QVAR_STRING = "QVAR_STRING";
	public static final String QVAR_BITS = "QVAR_BITS";

	/** Quelle eines im Erhebungsbogen erfassten oder geaenderten Werts */
	public static final String QUELLE_VON_HAND = "von Hand erfasst";

	public QIVariable() {
	}

	public QIVariable(Long pId) {
		super(pId);
	}

	public QIVariable(QIErhebung pErhebung, Bewohner pBewohner, QIFeldTyp pTyp, String pQuelle, Object pWert) {
		setValue(QVAR_QERH_ID, pErhebung);
		setValue(QVAR_PERSCLIENT_ID, pBewohner);
		// Metadata field types go into QVAR_META_TYP and all others into QVAR_VAR_TYP. getFeldTyp
		// reads META first.
		setValue(pTyp instanceof QIFeldTyp_MetaData ? QVAR_META_TYP : QVAR_VAR_TYP, pTyp);
		setValue(QVAR_QUELLE, pQuelle);
		setWert(pWert);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(QI_VARIABLEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.qIVariable");
		lTable.setAlias("QVAR");
		lTable.setCorrespondingClass(QIVariable.class);
		lTable.addColumn(new ColumnDescription(QVAR_QERH_ID, lTable, false, 15, QIErhebung.class));
		lTable.addColumn(new ColumnDescription(QVAR_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(QVAR_META_TYP, lTable, true, 3, QIFeldTyp_MetaData.class));
		lTable.addColumn(new ColumnDescription(QVAR_VAR_TYP, lTable, true, 3, QIFeldTyp_Variable.class));
		lTable.addColumn(new ColumnDescription(QVAR_QUELLE, lTable, true, 200, String.class));
		lTable.addColumn(new ColumnDescription(QVAR_LONG, lTable, true, 10, Long.class));
		lTable.addColumn(new ColumnDescription(QVAR_DATUM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(QVAR_STRING, lTable, true, 100, String.class));
		lTable.addColumn(new ColumnDescription(QVAR_BITS, lTable, true, 10, Long.class));
		return lTable;
	}

	public QIErhebung getErhebung() {
		return (QIErhebung) getValue(QVAR_QERH_ID);
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(QVAR_PERSCLIENT_ID);
	}

	public QIFeldTyp getFeldTyp() {
		// The metadata column takes precedence when both are set.
		return getValue(QVAR_META_TYP) != null ? (QIFeldTyp) getValue(QVAR_META_TYP) : (QIFeldTyp) getValue(QVAR_VAR_TYP);
	}

	public String getQuelle() {
		return (String) getValue(QVAR_QUELLE);
	}

	public boolean isQuelleVonHandErfasst() {
		return QUELLE_VON_HAND.equals(getQuelle());
	}

	public Long getWertLong() {
		return (Long) getValue(QVAR_LONG);
	}

	public void setWertLong(Long pWert) {
		setValue(QVAR_LONG, pWert);
	}

	/**
	 * Setzt den Wert in die Spalte des Felds: Bitfelder aus einer Liste der zutreffenden Werte oder einer Map Wert -> trifft
	 * zu; Auswahlwerte und andere gespeicherte Aufzaehlungen als ihr Tag, Ja/Nein-Kennzeichen als 1/0.
	 */
	public void setWert(Object pWert) {
		// All value columns are cleared first, so a changed value never leaves an old value behind
		// in another column. A null value leaves the variable empty.
		setValue(QVAR_LONG, null);
		setValue(QVAR_DATUM, null);
		setValue(QVAR_STRING, null);
		setValue(QVAR_BITS, null);
		if (pWert == null) {
			return;
		}
		// The field type chooses the column, so it must be set before setWert is called, as the
		// constructor does.
		String lSpalte = getFeldTyp().getQIVariableColumnName();
		if (getFeldTyp().isBits()) {
			long lBits = 0;
			if (pWert instanceof Map) {
				for (Map.Entry<?, ?> lEntry : ((Map<?, ?>) pWert).entrySet()) {
					if (Enum_TrifftZu.TRIFFT_ZU.equals(lEntry.getValue())) {
						// Bit n is set when the value with database tag n applies. For example,
						// tags 0 and 3 applying give 9.
						lBits |= 1L << ((QIFeldTypEnum) lEntry.getKey()).getDatabaseTag();
					}
				}
			} else {
				// A collection lists only the values that apply.
				for (Object lWert : (Collection<?>) pWert) {
					lBits |= 1L << ((QIFeldTypEnum) lWert).getDatabaseTag();
				}
			}
			setValue(lSpalte, Long.valueOf(lBits));
		} else if (pWert instanceof QIFeldTypEnum) {
			setValue(lSpalte, ((QIFeldTypEnum) pWert).getDatabaseTag());
		} else if (pWert instanceof DanPersistentEnum) {
			setValue(lSpalte, ((DanPersistentEnum<?>) pWert).getDatabaseTag());
		} else if (pWert instanceof Boolean) {
			setValue(lSpalte, ((Boolean) pWert).booleanValue() ? Long.valueOf(1) : Long.valueOf(0));
		} else if (pWert instanceof Number) {
			// Other numbers are truncated to a long.
			setValue(lSpalte, Long.valueOf(((Number) pWert).longValue()));
		} else {
			setValue(lSpalte, pWert);
		}
	}

	/**
	 * Der Wert im Typ des Felds: Long, DanDate, String, Boolean, der Auswahlwert oder bei Bitfeldern eine (aenderbare) Map
	 * jedes Werts auf "trifft zu" bzw. "trifft nicht zu"; null ohne Wert.
	 */
	public Object getWertAuto() {
		QIFeldTyp lTyp = getFeldTyp();
		Object lWert = getValue(lTyp.getQIVariableColumnName());
		if (lWert == null) {
			return null;
		}
		if (lTyp.isBits()) {
			HashMap<QIFeldTypEnum, Enum_TrifftZu> lMap = new HashMap<>();
			for (QIFeldTypEnum lEnum : lTyp.getGgfEnumWerte()) {
				// Every possible value gets an entry, so values that are not set map to
				// TRIFFT_NICHT_ZU rather than being absent.
				boolean lGesetzt = (((Long) lWert).longValue() & (1L << lEnum.getDatabaseTag())) != 0;
				lMap.put(lEnum, lGesetzt ? Enum_TrifftZu.TRIFFT_ZU : Enum_TrifftZu.TRIFFT_NICHT_ZU);
			}
			return lMap;
		}
		if (lTyp.getGgfEnumWerte() != null) {
			for (QIFeldTypEnum lEnum : lTyp.getGgfEnumWerte()) {
				// A stored tag that matches no value of the field gives null.
				if (lEnum.getDatabaseTag().equals(lWert)) {
					return lEnum;
				}
			}
			return null;
		}
		if (lTyp.getWertClass() == Boolean.class) {
			// Any non-zero stored value reads as true.
			return Boolean.valueOf(((Long) lWert).longValue() != 0);
		}
		return lWert;
	}

	@Override
	public String toString() {
		return getFeldTyp() + ": " + getWertAuto();
	}
}
