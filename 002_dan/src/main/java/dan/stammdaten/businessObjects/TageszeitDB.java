/*
 * Links the table TAGESZEITEN (alias TAZE) to this class without declaring any columns, and
 * records the names tageszeit and tazeID for it through the Geocon setters.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class TageszeitDB extends BusinessObject {

	public static final String TAGESZEITEN = "TAGESZEITEN";

	public TageszeitDB() {
	}

	public TageszeitDB(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(TAGESZEITEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.tageszeitDB");
		lTable.setAlias("TAZE");
		lTable.setCorrespondingClass(TageszeitDB.class);
		lTable.setGeoconName("tageszeit");
		lTable.setGeoconNameForId("tazeID");
		return lTable;
	}
}
