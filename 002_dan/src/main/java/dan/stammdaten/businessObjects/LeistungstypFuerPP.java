/*
 * Maps a Pflegepauschale Leistung to a Leistungstyp in LEISTUNGSTYP_FUER_PP, with one row for each
 * type that the lump sum includes. The setters fill both columns.
 * queryLeistungstypenFuerPPperPflegepauschale reads all rows of one lump-sum service by its id.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.Leistungstyp;

import java.util.ArrayList;

/** Ein Leistungstyp (Heimkosten), der in eine Pflegepauschale eingerechnet wird. */
public class LeistungstypFuerPP extends BusinessObject {

	public static final String LEISTUNGSTYP_FUER_PP = "LEISTUNGSTYP_FUER_PP";
	public static final String LEPP_LEIS_ID = "LEPP_LEIS_ID";
	public static final String LEPP_LEISTUNGSTYP = "LEPP_LEISTUNGSTYP";

	public LeistungstypFuerPP() {
	}

	public LeistungstypFuerPP(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(LEISTUNGSTYP_FUER_PP, (DanUserAuthorization) null, "stammdaten", "onlyItem.leistungstypFuerPP");
		lTable.setAlias("LEPP");
		lTable.setCorrespondingClass(LeistungstypFuerPP.class);
		lTable.addColumn(new ColumnDescription(LEPP_LEIS_ID, lTable, false, 15, Leistung.class));
		// The type is stored as a code of at most three characters.
		lTable.addColumn(new ColumnDescription(LEPP_LEISTUNGSTYP, lTable, false, 3, Leistungstyp.class));
		return lTable;
	}

	public Leistungstyp getLeistungstyp() {
		return (Leistungstyp) getValue(LEPP_LEISTUNGSTYP);
	}

	public void setPflegepauschalen(Leistung pWert) {
		setValue(LEPP_LEIS_ID, pWert);
	}

	public void setLeistungstyp(Leistungstyp pWert) {
		setValue(LEPP_LEISTUNGSTYP, pWert);
	}

	public static ArrayList<LeistungstypFuerPP> queryLeistungstypenFuerPPperPflegepauschale(Long pLeistungId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(LeistungstypFuerPP.class);
		// The filter takes a bare id, so the caller does not need a loaded Leistung. By SQL
		// equality, a null id matches no rows.
		lQuery.setWhereClause(LEPP_LEIS_ID + " = ?", pLeistungId);
		return lQuery.executeQuery();
	}
}
