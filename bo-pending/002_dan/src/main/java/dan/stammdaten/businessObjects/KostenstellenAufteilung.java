package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class KostenstellenAufteilung extends BusinessObject {

	public static final String KOSTENSTELLEN_AUFTEILUNG = "KOSTENSTELLEN_AUFTEILUNG";

	public KostenstellenAufteilung() {
	}

	public KostenstellenAufteilung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KOSTENSTELLEN_AUFTEILUNG, (DanUserAuthorization) null, "stammdaten", "onlyItem.kostenstellenAufteilung");
		lTable.setAlias("KOSA");
		lTable.setCorrespondingClass(KostenstellenAufteilung.class);
		return lTable;
	}
}
