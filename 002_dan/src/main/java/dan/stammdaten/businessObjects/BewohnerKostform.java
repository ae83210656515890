package dan.stammdaten.businessObjects;

import java.util.ArrayList;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class BewohnerKostform extends BusinessObject {

	public static final String CLIENT_KOSTFORMEN = "CLIENT_KOSTFORMEN";
	public static final String CLKF_AKTUELL_KZ = "CLKF_AKTUELL_KZ";
	public static final String CLKF_PERSCLIENT_ID = "CLKF_PERSCLIENT_ID";
	public static final String CLKF_STAND = "CLKF_STAND";

	public BewohnerKostform() {
	}

	public BewohnerKostform(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_KOSTFORMEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerKostform");
		lTable.setAlias("CLKF");
		lTable.setCorrespondingClass(BewohnerKostform.class);
		lTable.addColumn(new ColumnDescription(CLKF_AKTUELL_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLKF_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLKF_STAND, lTable, true, DanDate.class));
		return lTable;
	}

	public DanDate getErfasstAm() {
		return (DanDate) getValue(CLKF_STAND);
	}

	/** Der aktuelle (zuletzt erfasste) Stand der Kostformen des Bewohners, null ohne */
	public static BewohnerKostform queryAktuellenStand(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BewohnerKostform.class);
		lQuery.setWhereClause("CLKF_PERSCLIENT_ID = ? AND CLKF_AKTUELL_KZ = ?", pBewohner, Boolean.TRUE);
		lQuery.setOrderByClause(" ORDER BY CLKF_STAND DESC, CLKF_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<BewohnerKostform> lListe = lQuery.executeQuery(BusinessObjectUtil.getDanConnection());
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
