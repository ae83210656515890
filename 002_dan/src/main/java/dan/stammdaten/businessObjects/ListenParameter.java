/*
 * Stores one named parameter of a Liste in LISTEN_PARAMETER as text of up to 254 characters.
 * setWert turns any value into that text, and the typed getters parse it back as a boolean or a
 * long.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Parameter einer Liste (z.B. FILTER_PFLEGESTUFE); der Wert ist als Text gespeichert. */
public class ListenParameter extends BusinessObject {

	public static final String LISTEN_PARAMETER = "LISTEN_PARAMETER";
	public static final String LIPA_LIST_ID = "LIPA_LIST_ID";
	public static final String LIPA_BEZEICHNUNG = "LIPA_BEZEICHNUNG";
	public static final String LIPA_WERT = "LIPA_WERT";

	public ListenParameter() {
	}

	public ListenParameter(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(LISTEN_PARAMETER, (DanUserAuthorization) null, "stammdaten", "onlyItem.listenParameter");
		lTable.setAlias("LIPA");
		lTable.setCorrespondingClass(ListenParameter.class);
		lTable.addColumn(new ColumnDescription(LIPA_LIST_ID, lTable, false, 15, Liste.class));
		lTable.addColumn(new ColumnDescription(LIPA_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(LIPA_WERT, lTable, true, 254, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(LIPA_BEZEICHNUNG);
	}

	public String getWert() {
		return (String) getValue(LIPA_WERT);
	}

	public void setBezeichnung(String pWert) {
		setValue(LIPA_BEZEICHNUNG, pWert);
	}

	public void setWert(Object pWert) {
		// A BusinessObject is stored by its id, so an object with id 42 becomes "42". Other values
		// use toString, and null stays null.
		setValue(LIPA_WERT, pWert == null ? null : pWert instanceof BusinessObject ? String.valueOf(((BusinessObject) pWert).getId()) : pWert.toString());
	}

	public boolean getBooleanWert() {
		// Only the text "true", in any letter case, gives true. Null or any other text gives
		// false.
		return Boolean.parseBoolean(getWert());
	}

	/** Der Wert als Zahl (ohne Wert 0) */
	public long getLongWert() {
		// Null or empty text gives 0. Text that is not a number, such as "abc", throws
		// NumberFormatException.
		return getWert() == null || getWert().isEmpty() ? 0 : Long.parseLong(getWert());
	}
}
