package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Papierannahmestelle extends BusinessObject {

	public static final String PAPIERANNAHMESTELLEN = "PAPIERANNAHMESTELLEN";

	public Papierannahmestelle() {
	}

	public Papierannahmestelle(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PAPIERANNAHMESTELLEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.papierannahmestelle");
		lTable.setAlias("PAAN");
		lTable.setCorrespondingClass(Papierannahmestelle.class);
		return lTable;
	}
}
