package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class DekubitusRisiko extends BusinessObject {

	public static final String DEKUBITUS_RISIKO = "DEKUBITUS_RISIKO";
	public static final String DEKU_PERSCLIENT_ID = "DEKU_PERSCLIENT_ID";

	public DekubitusRisiko() {
	}

	public DekubitusRisiko(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DEKUBITUS_RISIKO, (DanUserAuthorization) null, "stammdaten", "onlyItem.dekubitusRisiko");
		lTable.setAlias("DEKU");
		lTable.setCorrespondingClass(DekubitusRisiko.class);
		lTable.addColumn(new ColumnDescription(DEKU_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
