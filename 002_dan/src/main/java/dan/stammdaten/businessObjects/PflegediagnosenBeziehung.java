/*
 * Describes the CLIENT_PFLEGEDIAGNOSEN table with alias CLDI, binding it to this class.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class PflegediagnosenBeziehung extends BusinessObject {

	public static final String CLIENT_PFLEGEDIAGNOSEN = "CLIENT_PFLEGEDIAGNOSEN";
	public static final String CLDI_PERSCLIENT_ID = "CLDI_PERSCLIENT_ID";

	public PflegediagnosenBeziehung() {
	}

	public PflegediagnosenBeziehung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_PFLEGEDIAGNOSEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.pflegediagnosenBeziehung");
		lTable.setAlias("CLDI");
		lTable.setCorrespondingClass(PflegediagnosenBeziehung.class);
		// The single declared column refers to a Bewohner and passes true as the third argument.
		lTable.addColumn(new ColumnDescription(CLDI_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
