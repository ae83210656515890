/*
 * Describes a living area with a name, a leading Mitarbeiter and, when it is a Tagespflege, a
 * Pflegeart. getTableDescription also sets Geocon names for the table, its id and its name column.
 * getWohnbereichMitLeitungUndTagespflege loads one area by id together with both links.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Ein Wohnbereich; ist ihm eine Pflegeart zugeordnet, ist er eine Tagespflege. */
public class Wohnbereich extends BusinessObject {

	public static final String WOHNBEREICHE = "WOHNBEREICHE";
	public static final String WOBE_BEZEICHNUNG = "WOBE_BEZEICHNUNG";
	public static final String WOBE_LEITUNG_ID = "WOBE_LEITUNG_ID";
	public static final String WOBE_TAGESPFLEGE_PFLA_ID = "WOBE_TAGESPFLEGE_PFLA_ID";

	public Wohnbereich() {
	}

	public Wohnbereich(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(WOHNBEREICHE, (DanUserAuthorization) null, "stammdaten", "onlyItem.wohnbereich");
		lTable.setAlias("WOBE");
		lTable.setCorrespondingClass(Wohnbereich.class);
		// Geocon names: "wohnbereich" for the table, "wobeID" for the id and "name" for
		// WOBE_BEZEICHNUNG. getColumn comes after addColumn so the column already exists to
		// receive its name.
		lTable.setGeoconName("wohnbereich");
		lTable.setGeoconNameForId("wobeID");
		lTable.addColumn(new ColumnDescription(WOBE_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.getColumn(WOBE_BEZEICHNUNG).setGeoconName("name");
		lTable.addColumn(new ColumnDescription(WOBE_LEITUNG_ID, lTable, true, 15, Mitarbeiter.class));
		lTable.addColumn(new ColumnDescription(WOBE_TAGESPFLEGE_PFLA_ID, lTable, true, 15, Pflegeart.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(WOBE_BEZEICHNUNG);
	}

	public Pflegeart getTagespflege() {
		// A non-null Pflegeart marks this area as a Tagespflege, per the class comment.
		return (Pflegeart) getValue(WOBE_TAGESPFLEGE_PFLA_ID);
	}

	/** Der Wohnbereich mit Leitung und Tagespflege-Pflegeart vollstaendig gelesen */
	public static Wohnbereich getWohnbereichMitLeitungUndTagespflege(Long pId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Wohnbereich.class);
		// Join queries for Mitarbeiter and Pflegeart are attached to the two link columns, so both
		// are read along with the area.
		lQuery.addJoinQuery(WOBE_LEITUNG_ID, new QueryDefinition(Mitarbeiter.class));
		lQuery.addJoinQuery(WOBE_TAGESPFLEGE_PFLA_ID, new QueryDefinition(Pflegeart.class));
		// Filters on WOBE_ID; when no row has that id the method returns null.
		lQuery.setWhereClause("WOBE_ID = ?", pId);
		ArrayList<Wohnbereich> lList = lQuery.executeQuery();
		return lList.isEmpty() ? null : lList.get(0);
	}
	@Override
	public String toString() {
		// With a null name the inherited toString is used.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
