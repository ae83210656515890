package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class SturzprotokollRisiko extends BusinessObject {

	public static final String STURZPROTOKOLL_RISIKO = "STURZPROTOKOLL_RISIKO";
	public static final String STPR_PERSCLIENT_ID = "STPR_PERSCLIENT_ID";

	public SturzprotokollRisiko() {
	}

	public SturzprotokollRisiko(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(STURZPROTOKOLL_RISIKO, (DanUserAuthorization) null, "stammdaten", "onlyItem.sturzprotokollRisiko");
		lTable.setAlias("STPR");
		lTable.setCorrespondingClass(SturzprotokollRisiko.class);
		lTable.addColumn(new ColumnDescription(STPR_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
