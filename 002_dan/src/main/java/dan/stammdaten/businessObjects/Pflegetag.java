/*
 * Maps the PFLEGETAGE table to day-care records of a resident. getTableDescription declares the
 * columns, the getters cast stored values to their column types, and the static queries read the
 * days of a date range. Both queryPflegetageGemerget overloads pass through to the private
 * queryPflegetage: one with a connection from BusinessObjectUtil, the other with the caller's
 * connection and a single resident. Every range query compares PFTA_DATUM with bounds stripped of
 * their time, so bounds that carry a time of day still include the days at both ends.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Ein Tag der Tagespflege eines Bewohners: anwesend von/bis oder abwesend mit Grund. */
public class Pflegetag extends BusinessObject {

	public static final String PFLEGETAGE = "PFLEGETAGE";
	public static final String PFTA_PERSCLIENT_ID = "PFTA_PERSCLIENT_ID";
	public static final String PFTA_DATUM = "PFTA_DATUM";
	public static final String PFTA_ANWESEND_AB = "PFTA_ANWESEND_AB";
	public static final String PFTA_ANWESEND_BIS = "PFTA_ANWESEND_BIS";
	public static final String PFTA_ABGR_ID = "PFTA_ABGR_ID";

	public Pflegetag() {
	}

	public Pflegetag(Long pId) {
		super(pId);
	}

	/**
	 * Builds the metadata the database layer uses for this class. The presence columns are marked
	 * to keep the time of day, unlike PFTA_DATUM. The resident and absence-reason columns are
	 * typed to Bewohner and Abwesenheitsgrund, which is why the getters can cast to those classes.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PFLEGETAGE, (DanUserAuthorization) null, "stammdaten", "onlyItem.pflegetag");
		lTable.setAlias("PFTA");
		lTable.setCorrespondingClass(Pflegetag.class);
		lTable.setGeoconName("pflegetag");
		lTable.setGeoconNameForId("pftaID");
		lTable.addColumn(new ColumnDescription(PFTA_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.getColumn(PFTA_PERSCLIENT_ID).setGeoconName("bewoID");
		lTable.addColumn(new ColumnDescription(PFTA_DATUM, lTable, false, DanDate.class));
		lTable.getColumn(PFTA_DATUM).setGeoconName("date");
		ColumnDescription lAb = new ColumnDescription(PFTA_ANWESEND_AB, lTable, true, DanDate.class);
		lAb.setZeitSpeichern(true);
		lTable.addColumn(lAb);
		ColumnDescription lBis = new ColumnDescription(PFTA_ANWESEND_BIS, lTable, true, DanDate.class);
		lBis.setZeitSpeichern(true);
		lTable.addColumn(lBis);
		lTable.addColumn(new ColumnDescription(PFTA_ABGR_ID, lTable, true, 15, Abwesenheitsgrund.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(PFTA_PERSCLIENT_ID);
	}

	public DanDate getDatum() {
		return (DanDate) getValue(PFTA_DATUM);
	}

	public DanDate getAnwesendAb() {
		return (DanDate) getValue(PFTA_ANWESEND_AB);
	}

	public DanDate getAnwesendBis() {
		return (DanDate) getValue(PFTA_ANWESEND_BIS);
	}

	public Abwesenheitsgrund getAbwesenheitsgrund() {
		return (Abwesenheitsgrund) getValue(PFTA_ABGR_ID);
	}

	/** Die Pflegetage der Bewohner vom Tag pVon bis zum Tag pBis, je Bewohner nach Datum */
	/** Die Pflegetage des Bewohners vom Tag pVon bis zum Tag pBis, an denen er mit einem Grund abwesend war, mit dem Grund */
	public static ArrayList<Pflegetag> queryPflegetageAbwesenheiten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		// Joins the absence reason so that getAbwesenheitsgrund can return the joined object. Only
		// days of this one resident between the two dates, both included, are read, earliest
		// first.
		QueryDefinition lQuery = new QueryDefinition(Pflegetag.class);
		lQuery.addJoinQuery(PFTA_ABGR_ID, new QueryDefinition(Abwesenheitsgrund.class), true);
		lQuery.setWhereClause(PFTA_PERSCLIENT_ID + " = ? AND " + PFTA_DATUM + " >= ? AND " + PFTA_DATUM + " <= ?", pBewohner.getId(), pVon.getDatumOhneZeit(),
				pBis.getDatumOhneZeit());
		lQuery.setOrderByClause(" ORDER BY " + PFTA_DATUM);
		return lQuery.executeQuery();
	}

	public static ArrayList<Pflegetag> queryPflegetageGemerget(List<Bewohner> pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		return queryPflegetage(BusinessObjectUtil.getDanConnection(), pBewohner, pVon, pBis);
	}

	public static ArrayList<Pflegetag> queryPflegetageGemerget(DanConnection pDanConnection, Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		return queryPflegetage(pDanConnection, List.of(pBewohner), pVon, pBis);
	}

	private static ArrayList<Pflegetag> queryPflegetage(DanConnection pDanConnection, List<Bewohner> pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		// An empty resident list gives an empty result without running any query.
		if (pBewohner.isEmpty()) {
			return new ArrayList<>();
		}
		QueryDefinition lQuery = new QueryDefinition(Pflegetag.class);
		lQuery.setWhereClause(PFTA_DATUM + " >= ? AND " + PFTA_DATUM + " <= ?", pVon.getDatumOhneZeit(), pBis.getDatumOhneZeit());
		// Sorting by resident and then by date keeps each resident's days together in date order:
		// e.g. resident 7 on the 1st and 2nd, then resident 9 on the 1st.
		lQuery.setOrderByClause(" ORDER BY " + PFTA_PERSCLIENT_ID + ", " + PFTA_DATUM);
		// The resident ids are handed to executeQuery together with the resident column, in
		// addition to the date condition set above.
		return lQuery.executeQuery(pDanConnection, PFTA_PERSCLIENT_ID, new ArrayList<Long>(pBewohner.stream().map(BusinessObject::getId).collect(Collectors.toList())));
	}
}
