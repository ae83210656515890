package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BetreuerVertreterBeziehung extends BusinessObject {

	public static final String BETREUER_VERTRETER = "BETREUER_VERTRETER";

	public BetreuerVertreterBeziehung() {
	}

	public BetreuerVertreterBeziehung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BETREUER_VERTRETER, (DanUserAuthorization) null, "stammdaten", "onlyItem.betreuerVertreterBeziehung");
		lTable.setAlias("BTVB");
		lTable.setCorrespondingClass(BetreuerVertreterBeziehung.class);
		return lTable;
	}
}
