/*
 * Records dated communication between a resident and one reference person, each entry with a text
 * and a done flag. One query lists a resident's entries with a given person in date order. Two
 * checks ask whether any entry with one of the resident's Angehoerige, or with one of the
 * resident's Betreuer, is still open. Both share one counting query and differ only in the
 * subselect that supplies the person IDs.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;

/** Eine Kommunikation mit einer Bezugsperson (Angehoeriger, Betreuer) eines Bewohners, die erledigt werden kann. */
public class BezugspersonKommunikation extends BusinessObject {

	public static final String BEZUGSPERSON_KOMMUNIKATION = "BEZUGSPERSON_KOMMUNIKATION";
	public static final String BEKO_PERSCLIENT_ID = "BEKO_PERSCLIENT_ID";
	public static final String BEKO_BEZUGSPERSON_ID = "BEKO_BEZUGSPERSON_ID";
	public static final String BEKO_DATUM = "BEKO_DATUM";
	public static final String BEKO_TEXT = "BEKO_TEXT";
	public static final String BEKO_ERLEDIGT_KZ = "BEKO_ERLEDIGT_KZ";

	public BezugspersonKommunikation() {
	}

	public BezugspersonKommunikation(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BEZUGSPERSON_KOMMUNIKATION, (DanUserAuthorization) null, "stammdaten", "onlyItem.bezugspersonKommunikation");
		lTable.setAlias("BEKO");
		lTable.setCorrespondingClass(BezugspersonKommunikation.class);
		lTable.addColumn(new ColumnDescription(BEKO_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(BEKO_BEZUGSPERSON_ID, lTable, false, 15, Person.class));
		ColumnDescription lDatum = new ColumnDescription(BEKO_DATUM, lTable, true, DanDate.class);
		lDatum.setZeitSpeichern(true);
		lTable.addColumn(lDatum);
		lTable.addColumn(new ColumnDescription(BEKO_TEXT, lTable, true, 2000, String.class));
		ColumnDescription lErledigt = new ColumnDescription(BEKO_ERLEDIGT_KZ, lTable, false, Boolean.class);
		// When the flag is still null, preInsert writes FALSE into it before save validates a new
		// row, so new entries count as open.
		lErledigt.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lErledigt);
		return lTable;
	}

	/** Die Kommunikation des Bewohners mit der Bezugsperson, nach Datum */
	public static ArrayList<BezugspersonKommunikation> queryBewohnerBezugsperson(Bewohner pBewohner, Person pBezugsperson) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BezugspersonKommunikation.class);
		lQuery.setWhereClause(BEKO_PERSCLIENT_ID + " = ? AND " + BEKO_BEZUGSPERSON_ID + " = ?", pBewohner.getId(), pBezugsperson.getId());
		lQuery.setOrderByClause(" ORDER BY " + BEKO_DATUM);
		return lQuery.executeQuery();
	}

	/** Ob es unerledigte Kommunikation des Bewohners mit einem seiner Angehoerigen gibt */
	public static boolean isNichtErledigteAngehoerigenKommunikation(Bewohner pBewohner) throws Exception {
		// Subselect of the resident's Angehoerige; its placeholder is filled by the third
		// parameter that isNichtErledigt binds.
		return isNichtErledigt(pBewohner, "SELECT CLAN_ANGEHOER_ID FROM " + AngehoerigenBeziehung.CLIENT_ANGEHOERIGE + " WHERE CLAN_PERSCLIENT_ID = ?");
	}

	/** Ob es unerledigte Kommunikation des Bewohners mit einem seiner Betreuer gibt */
	public static boolean isNichtErledigteBetreuerKommunikation(Bewohner pBewohner) throws Exception {
		return isNichtErledigt(pBewohner, "SELECT CLBT_BETREUER_ID FROM " + BetreuerBeziehung.CLIENT_BETREUER + " WHERE CLBT_PERSCLIENT_ID = ?");
	}

	private static boolean isNichtErledigt(Bewohner pBewohner, String pBezugspersonenSelect) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BezugspersonKommunikation.class);
		// Three parameters fill three placeholders in order: the resident ID, FALSE, and the
		// resident ID again for the placeholder inside the subselect. Entries whose flag is NULL
		// do not match = FALSE and so are not counted.
		lQuery.setWhereClause(BEKO_PERSCLIENT_ID + " = ? AND " + BEKO_ERLEDIGT_KZ + " = ? AND " + BEKO_BEZUGSPERSON_ID + " IN (" + pBezugspersonenSelect + ")",
				pBewohner.getId(), Boolean.FALSE, pBewohner.getId());
		// Only the count is read, and a single matching row makes the answer true.
		return lQuery.executeQueryCount() > 0;
	}
}
