package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class EntbuerokratisierungsEinstellung extends BusinessObject {

	public static final String ENTBUEROKRATISIERUNG_EINSTELLUNGEN = "ENTBUEROKRATISIERUNG_EINSTELLUNGEN";

	public EntbuerokratisierungsEinstellung() {
	}

	public EntbuerokratisierungsEinstellung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ENTBUEROKRATISIERUNG_EINSTELLUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.entbuerokratisierungsEinstellung");
		lTable.setAlias("ENEI");
		lTable.setCorrespondingClass(EntbuerokratisierungsEinstellung.class);
		return lTable;
	}
}
