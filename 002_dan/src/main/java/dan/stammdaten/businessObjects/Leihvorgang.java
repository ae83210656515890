/*
 * Records a loan in CLIENT_LEIHVORGAENGE that links a Leihgeraet, a resident (Bewohner) and a
 * Verleiher through three reference columns. getTableDescription registers these columns, and the
 * getters and setter read or write the references. queryLeihvorgaengeUmzugKlient loads all loans
 * of one resident in a single query, together with each device, each lender and the lender's
 * country.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Ein Hilfsmittel (Leihgeraet), das ein Verleiher dem Bewohner leiht. */
public class Leihvorgang extends BusinessObject {

	public static final String CLIENT_LEIHVORGAENGE = "CLIENT_LEIHVORGAENGE";
	public static final String CLLE_LEIH_ID = "CLLE_LEIH_ID";
	public static final String CLLE_PERSCLIENT_ID = "CLLE_PERSCLIENT_ID";
	public static final String CLLE_VERLEIHER_ID = "CLLE_VERLEIHER_ID";

	public Leihvorgang() {
	}

	public Leihvorgang(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_LEIHVORGAENGE, (DanUserAuthorization) null, "stammdaten", "onlyItem.leihvorgang");
		lTable.setAlias("CLLE");
		lTable.setCorrespondingClass(Leihvorgang.class);
		// All three columns are 15-wide references, and each is typed to the business class it
		// points to.
		lTable.addColumn(new ColumnDescription(CLLE_LEIH_ID, lTable, true, 15, Leihgeraet.class));
		lTable.addColumn(new ColumnDescription(CLLE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLLE_VERLEIHER_ID, lTable, true, 15, Verleiher.class));
		return lTable;
	}

	public Leihgeraet getLeihgeraet() {
		return (Leihgeraet) getValue(CLLE_LEIH_ID);
	}

	public Verleiher getVerleiher() {
		return (Verleiher) getValue(CLLE_VERLEIHER_ID);
	}

	public void setBewohner(Bewohner pBewohner) {
		setValue(CLLE_PERSCLIENT_ID, pBewohner);
	}

	/** Alle Leihvorgaenge des Bewohners, mit Leihgeraet und Verleiher samt Land, fuer den Umzug in eine andere Einrichtung */
	public static ArrayList<Leihvorgang> queryLeihvorgaengeUmzugKlient(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Leihvorgang.class);
		lQuery.addJoinQuery(CLLE_LEIH_ID, new QueryDefinition(Leihgeraet.class), false);
		QueryDefinition lVerleiher = new QueryDefinition(Verleiher.class);
		// The country join is nested inside the lender query, so each Staat is read as part of its
		// Verleiher and not directly from the loan row.
		lVerleiher.addJoinQuery("PERS_LAND_ID", new QueryDefinition(Staat.class), false);
		lQuery.addJoinQuery(CLLE_VERLEIHER_ID, lVerleiher, false);
		// pBewohner must not be null, because getId is called on it. The filter compares the
		// loan's resident column with that id.
		lQuery.setWhereClause("CLLE_PERSCLIENT_ID = ?", pBewohner.getId());
		return lQuery.executeQuery();
	}
}
