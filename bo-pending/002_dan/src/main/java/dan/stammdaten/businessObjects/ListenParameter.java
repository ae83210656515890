package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class ListenParameter extends BusinessObject {

	public static final String LISTEN_PARAMETER = "LISTEN_PARAMETER";

	public ListenParameter() {
	}

	public ListenParameter(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(LISTEN_PARAMETER, (DanUserAuthorization) null, "stammdaten", "onlyItem.listenParameter");
		lTable.setAlias("LIPA");
		lTable.setCorrespondingClass(ListenParameter.class);
		return lTable;
	}
}
