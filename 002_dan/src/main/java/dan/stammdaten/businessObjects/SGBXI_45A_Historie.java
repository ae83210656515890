/*
 * Stores the periods in which a resident falls under 45a SGB XI, in SGBXI_45A_HISTORIE; a period
 * may have an open end. queryHistorien finds the non-cancelled periods that cover a given day for
 * a list of residents, newest start first. queryAktuelle45bHistorie applies it to one resident and
 * today and keeps the first hit.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Uhr;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Zeitraum, in dem ein Bewohner in seiner Alltagskompetenz eingeschraenkt ist (45a SGB XI). */
public class SGBXI_45A_Historie extends BusinessObject implements Stornierbar {

	public static final String SGBXI_45A_HISTORIE = "SGBXI_45A_HISTORIE";
	public static final String XI45_PERSCLIENT_ID = "XI45_PERSCLIENT_ID";
	public static final String XI45_GUELTIG_VON = "XI45_GUELTIG_VON";
	public static final String XI45_GUELTIG_BIS = "XI45_GUELTIG_BIS";

	public SGBXI_45A_Historie() {
	}

	public SGBXI_45A_Historie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SGBXI_45A_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.sgbxi45aHistorie");
		lTable.setAlias("XI45");
		lTable.setCorrespondingClass(SGBXI_45A_Historie.class);
		lTable.addColumn(new ColumnDescription(XI45_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(XI45_GUELTIG_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(XI45_GUELTIG_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(XI45_PERSCLIENT_ID);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(XI45_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(XI45_GUELTIG_BIS);
	}

	/** Die nicht stornierte Historie des Bewohners, die heute gilt; null, wenn keine gilt */
	public static SGBXI_45A_Historie queryAktuelle45bHistorie(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		// The DESC order makes index 0 the period with the latest start when several cover today.
		ArrayList<SGBXI_45A_Historie> lListe = queryHistorien(pDanConnection, List.of(pBewohner), Uhr.getTime().getDatumOhneZeit());
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Die nicht stornierten Historien der Bewohner, die am Tag pStichtag gelten */
	public static ArrayList<SGBXI_45A_Historie> queryHistorien(DanConnection pDanConnection, List<Bewohner> pBewohner, DanDate pStichtag) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(SGBXI_45A_Historie.class);
		// Example: for pStichtag 10.03. 15:30, lTag is 10.03. 00:00, so a period whose GUELTIG_BIS
		// holds the date 10.03. without a time still matches through >=.
		DanDate lTag = pStichtag.getDatumOhneZeit();
		// The start is inclusive; the end is inclusive or, when null, open; the same day is bound
		// to both placeholders.
		lQuery.setWhereClause("XI45_STORNIERT_KZ = ? AND " + XI45_GUELTIG_VON + " <= ? AND (" + XI45_GUELTIG_BIS + " IS NULL OR " + XI45_GUELTIG_BIS + " >= ?)",
				Boolean.FALSE, lTag, lTag);
		lQuery.setOrderByClause(" ORDER BY " + XI45_GUELTIG_VON + " DESC");
		// The resident filter is passed to executeQuery as a column and an id list rather than
		// written into the where clause; a null element in pBewohner throws when getId is mapped.
		return lQuery.executeQuery(pDanConnection, XI45_PERSCLIENT_ID, new ArrayList<Long>(pBewohner.stream().map(BusinessObject::getId).collect(Collectors.toList())));
	}
}
