package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class DtaSondertarifHistorie extends BusinessObject {

	public static final String DTA_SONDERTARIF_HISTORIE = "DTA_SONDERTARIF_HISTORIE";

	public DtaSondertarifHistorie() {
	}

	public DtaSondertarifHistorie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DTA_SONDERTARIF_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.dtaSondertarifHistorie");
		lTable.setAlias("DTSH");
		lTable.setCorrespondingClass(DtaSondertarifHistorie.class);
		return lTable;
	}
}
