package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Mahnstufe extends BusinessObject {

	public static final String MAHNSTUFEN = "MAHNSTUFEN";

	public Mahnstufe() {
	}

	public Mahnstufe(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MAHNSTUFEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.mahnstufe");
		lTable.setAlias("MAST");
		lTable.setCorrespondingClass(Mahnstufe.class);
		return lTable;
	}
}
