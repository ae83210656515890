/*
 * Maps periods of a resident's intensive care onto the table INTENSIVPFLEGE_HISTORIE with the
 * alias IPHI. Each period has a start and an optional end. queryHistoriePeriode is the single
 * query. queryHistorieDatum and hasIntensivhistorieKomplettAscending both build on it, one with a
 * one-day period and one with null bounds.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;

/** Ein Zeitraum, in dem ein Bewohner intensivpflegerisch versorgt wird. */
public class Intensivpflege_Historie extends BusinessObject implements Stornierbar {

	public static final String INTENSIVPFLEGE_HISTORIE = "INTENSIVPFLEGE_HISTORIE";
	public static final String IPHI_PERSCLIENT_ID = "IPHI_PERSCLIENT_ID";
	public static final String IPHI_GUELTIG_VON = "IPHI_GUELTIG_VON";
	public static final String IPHI_GUELTIG_BIS = "IPHI_GUELTIG_BIS";

	public Intensivpflege_Historie() {
	}

	public Intensivpflege_Historie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(INTENSIVPFLEGE_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.intensivpflege_Historie");
		lTable.setAlias("IPHI");
		lTable.setCorrespondingClass(Intensivpflege_Historie.class);
		lTable.addColumn(new ColumnDescription(IPHI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(IPHI_GUELTIG_VON, lTable, false, DanDate.class));
		// The end column's flag differs from the start column's, and getGueltigBis may return null
		// for a period without an end.
		lTable.addColumn(new ColumnDescription(IPHI_GUELTIG_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(IPHI_PERSCLIENT_ID);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(IPHI_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(IPHI_GUELTIG_BIS);
	}

	/** Die nicht stornierten Eintraege des Bewohners, die [pVon, pBis] ueberschneiden, nach Beginn */
	public static ArrayList<Intensivpflege_Historie> queryHistoriePeriode(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Intensivpflege_Historie.class);
		// Each add appends one condition with its parameter. addZeitraum adds the overlap test of
		// the start and end columns against pVon and pBis. setzeIn then writes the whole condition
		// into lQuery.
		new WhereBedingung().add("IPHI_STORNIERT_KZ = ?", Boolean.FALSE).add(IPHI_PERSCLIENT_ID + " = ?", pBewohner.getId())
				.addZeitraum(IPHI_GUELTIG_VON, IPHI_GUELTIG_BIS, pVon, pBis).setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY IPHI_GUELTIG_VON");
		return lQuery.executeQuery();
	}

	/** Der Eintrag des Bewohners am Tag pStichtag, sonst null */
	public static Intensivpflege_Historie queryHistorieDatum(Bewohner pBewohner, DanDate pStichtag) throws Exception {
		ArrayList<Intensivpflege_Historie> lListe = queryHistoriePeriode(pBewohner, pStichtag, pStichtag);
		// The list is sorted by start, so the last entry is the one that began latest. If two
		// periods overlap the day, the later-starting one wins.
		return lListe.isEmpty() ? null : lListe.get(lListe.size() - 1);
	}

	/** Ob der Bewohner nicht stornierte Eintraege hat */
	public static boolean hasIntensivhistorieKomplettAscending(Bewohner pBewohner) throws Exception {
		// Passes null for both bounds to queryHistoriePeriode and only checks that the result is
		// not empty.
		return !queryHistoriePeriode(pBewohner, null, null).isEmpty();
	}
}
