/*
 * Maps ZUO_MASS_SMRZ, which links a Massnahme to a Schmerz, one pair per row.
 * querySchmerzListByMassnahme reads the rows of one Massnahme with the Schmerz table joined and
 * returns only the Schmerz objects.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Die Schmerzen, die eine (Schmerz-)Massnahme betrifft. */
public class ZuordnungMassnahmeSchmerz extends BusinessObject {

	public static final String ZUO_MASS_SMRZ = "ZUO_MASS_SMRZ";
	public static final String ZMAS_MASS_ID = "ZMAS_MASS_ID";
	public static final String ZMAS_SMRZ_ID = "ZMAS_SMRZ_ID";

	public ZuordnungMassnahmeSchmerz() {
	}

	public ZuordnungMassnahmeSchmerz(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZUO_MASS_SMRZ, (DanUserAuthorization) null, "stammdaten", "onlyItem.zuordnungMassnahmeSchmerz");
		lTable.setAlias("ZMAS");
		lTable.setCorrespondingClass(ZuordnungMassnahmeSchmerz.class);
		lTable.addColumn(new ColumnDescription(ZMAS_MASS_ID, lTable, false, 15, Massnahme.class));
		lTable.addColumn(new ColumnDescription(ZMAS_SMRZ_ID, lTable, false, 15, Schmerz.class));
		return lTable;
	}

	/** Die der Massnahme zugeordneten Schmerzen */
	public static ArrayList<Schmerz> querySchmerzListByMassnahme(Massnahme pMassnahme, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(ZuordnungMassnahmeSchmerz.class);
		lQuery.addJoinQuery(ZMAS_SMRZ_ID, new QueryDefinition(Schmerz.class), true);
		// pMassnahme must not be null, because its id is read directly.
		lQuery.setWhereClause("ZMAS_MASS_ID = ?", pMassnahme.getId());
		ArrayList<Schmerz> lSchmerzen = new ArrayList<>();
		// Each result row is cast and unpacked to its Schmerz, in the order the query returns the
		// rows. No rows give an empty list, not null. Duplicate links yield the same Schmerz more
		// than once.
		for (Object lZuordnung : lQuery.executeQuery(pDanConnection)) {
			lSchmerzen.add((Schmerz) ((ZuordnungMassnahmeSchmerz) lZuordnung).getValue(ZMAS_SMRZ_ID));
		}
		return lSchmerzen;
	}
}
