/*
 * Describes the PFLEGEDOKU_TABS table with two DanBit columns, one for the tabs a new resident
 * receives and one for the tabs every resident must have. The two getters return these bit sets
 * unchanged.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanBit;

/** Die Register der Pflegedokumentation, die ein neuer Bewohner des Mandanten erhaelt, und die, die jeder Bewohner haben muss. */
public class Pflegedoku_Tabs extends BusinessObject {

	public static final String PFLEGEDOKU_TABS = "PFLEGEDOKU_TABS";
	public static final String PDTA_REGISTER = "PDTA_REGISTER";
	public static final String PDTA_REGISTER_PFLICHT = "PDTA_REGISTER_PFLICHT";

	public Pflegedoku_Tabs() {
	}

	public Pflegedoku_Tabs(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PFLEGEDOKU_TABS, (DanUserAuthorization) null, "stammdaten", "onlyItem.pflegedoku_Tabs");
		lTable.setAlias("PDTA");
		lTable.setCorrespondingClass(Pflegedoku_Tabs.class);
		// Both bit set columns pass true as the third argument, so the getters below can return
		// null.
		lTable.addColumn(new ColumnDescription(PDTA_REGISTER, lTable, true, 15, DanBit.class));
		lTable.addColumn(new ColumnDescription(PDTA_REGISTER_PFLICHT, lTable, true, 15, DanBit.class));
		return lTable;
	}

	public DanBit getPflegeDokuRegisterBit() {
		return (DanBit) getValue(PDTA_REGISTER);
	}

	public DanBit getPflegeDokuRegisterPflichtBit() {
		return (DanBit) getValue(PDTA_REGISTER_PFLICHT);
	}
}
