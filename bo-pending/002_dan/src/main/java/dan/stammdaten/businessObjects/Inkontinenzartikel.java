package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Inkontinenzartikel extends BusinessObject {

	public static final String INKONTINENZARTIKEL = "INKONTINENZARTIKEL";

	public Inkontinenzartikel() {
	}

	public Inkontinenzartikel(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(INKONTINENZARTIKEL, (DanUserAuthorization) null, "stammdaten", "onlyItem.inkontinenzartikel");
		lTable.setAlias("INAR");
		lTable.setCorrespondingClass(Inkontinenzartikel.class);
		return lTable;
	}
}
