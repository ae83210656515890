package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class DTA_Annahmestelle extends BusinessObject {

	public static final String DTA_ANNAHMESTELLEN = "DTA_ANNAHMESTELLEN";

	public DTA_Annahmestelle() {
	}

	public DTA_Annahmestelle(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DTA_ANNAHMESTELLEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.dTA_Annahmestelle");
		lTable.setAlias("DTAA");
		lTable.setCorrespondingClass(DTA_Annahmestelle.class);
		return lTable;
	}
}
