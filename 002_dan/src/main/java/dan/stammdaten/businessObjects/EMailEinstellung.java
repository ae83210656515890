/*
 * Each row of EMAIL_EINSTELLUNGEN carries a setting type and its value in one of three columns:
 * text, number or flag. queryEinstellungen loads a client's rows grouped by type, and
 * getValueOfFields converts the list for one type into a value of that type's data class.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.DanPersistentEnum;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.EMailEinstellungFeldTyp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Eine Einstellung (EMEI_TYP) des Mandanten fuer den Rechnungsversand per E-Mail: ein Text, eine Zahl oder ein Kennzeichen. */
public class EMailEinstellung extends BusinessObject {

	public static final String EMAIL_EINSTELLUNGEN = "EMAIL_EINSTELLUNGEN";
	public static final String EMEI_TYP = "EMEI_TYP";
	public static final String EMEI_TEXT = "EMEI_TEXT";
	public static final String EMEI_LONG = "EMEI_LONG";
	public static final String EMEI_KZ = "EMEI_KZ";

	public EMailEinstellung() {
	}

	public EMailEinstellung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(EMAIL_EINSTELLUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.eMailEinstellung");
		lTable.setAlias("EMEI");
		lTable.setCorrespondingClass(EMailEinstellung.class);
		lTable.addColumn(new ColumnDescription(EMEI_TYP, lTable, false, 3, EMailEinstellungFeldTyp.class));
		lTable.addColumn(new ColumnDescription(EMEI_TEXT, lTable, true, 4000, String.class));
		lTable.addColumn(new ColumnDescription(EMEI_LONG, lTable, true, 10, Long.class));
		lTable.addColumn(new ColumnDescription(EMEI_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	private EMailEinstellungFeldTyp getTyp() {
		return (EMailEinstellungFeldTyp) getValue(EMEI_TYP);
	}

	/** Die Einstellungen des Mandanten nach Typ */
	public static Map<EMailEinstellungFeldTyp, List<EMailEinstellung>> queryEinstellungen(DanConnection pDanConnection, Mandant pMandant) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(EMailEinstellung.class);
		// Selects by the client's id; with no order clause, the order of rows within a type is not
		// defined.
		lQuery.setWhereClause("EMEI_MAND_ID = ?", pMandant.getId());
		Map<EMailEinstellungFeldTyp, List<EMailEinstellung>> lMap = new HashMap<>();
		for (Object lObject : lQuery.executeQuery(pDanConnection)) {
			EMailEinstellung lEinstellung = (EMailEinstellung) lObject;
			// Rows of the same type share one list; a type without rows has no key, and
			// getValueOfFields accepts the null that a lookup then returns.
			lMap.computeIfAbsent(lEinstellung.getTyp(), pTyp -> new ArrayList<>()).add(lEinstellung);
		}
		return lMap;
	}

	/** Der Wert der Einstellung im Datentyp des Feldes, null ohne */
	public static Object getValueOfFields(EMailEinstellungFeldTyp pTyp, List<EMailEinstellung> pEinstellungen) {
		if (pEinstellungen == null || pEinstellungen.isEmpty()) {
			return null;
		}
		// Only the first row is read; further rows of the same type are ignored.
		EMailEinstellung lEinstellung = pEinstellungen.get(0);
		Class<?> lClass = pTyp.getDatenClass();
		if (lClass == String.class) {
			return lEinstellung.getValue(EMEI_TEXT);
		}
		if (lClass == Boolean.class) {
			return lEinstellung.getValue(EMEI_KZ);
		}
		// Long and enum types alike are stored in EMEI_LONG; a null number is returned before the
		// enum lookup.
		Long lLong = (Long) lEinstellung.getValue(EMEI_LONG);
		if (lClass == Long.class || lLong == null) {
			return lLong;
		}
		// Any other data class is handled as a DanPersistentEnum and matched by database tag, so a
		// stored 2 returns the constant whose tag is 2; an unmatched number yields null.
		for (Object lKonstante : lClass.getEnumConstants()) {
			if (lLong.equals(((DanPersistentEnum<?>) lKonstante).getDatabaseTag())) {
				return lKonstante;
			}
		}
		return null;
	}
}
