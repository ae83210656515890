/*
 * Records which person receives a self-paying resident's invoices during a validity range, in
 * RECHNUNGSEMPFAENGER_HISTORIE. queryHistorie is the only query. The three lookups call it with a
 * one-day period or with no period, and each takes the last entry of the start-sorted result,
 * which is the match with the latest start. They differ when nothing matches: getAktuelleHistorie
 * and getLetztenSelbstzahlerEmpfaenger return null, while getSelbstzahlerRechnungsempfaenger falls
 * back to the resident.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Uhr;
import dan.util.ZeitPeriode;

import java.util.ArrayList;

/** Wer in einem Zeitraum die Rechnungen eines Selbstzahlers erhaelt (der Bewohner selbst, ein Angehoeriger oder Betreuer). */
public class RechnungsempfaengerHistorie extends BusinessObject {

	public static final String RECHNUNGSEMPFAENGER_HISTORIE = "RECHNUNGSEMPFAENGER_HISTORIE";
	public static final String REEH_PERSCLIENT_ID = "REEH_PERSCLIENT_ID";
	public static final String REEH_PERSEMPF_ID = "REEH_PERSEMPF_ID";
	public static final String REEH_GUELTIG_VON = "REEH_GUELTIG_VON";
	public static final String REEH_GUELTIG_BIS = "REEH_GUELTIG_BIS";

	public RechnungsempfaengerHistorie() {
	}

	public RechnungsempfaengerHistorie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECHNUNGSEMPFAENGER_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungsempfaengerHistorie");
		lTable.setAlias("REEH");
		lTable.setCorrespondingClass(RechnungsempfaengerHistorie.class);
		lTable.addColumn(new ColumnDescription(REEH_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(REEH_PERSEMPF_ID, lTable, false, 15, Person.class));
		lTable.addColumn(new ColumnDescription(REEH_GUELTIG_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(REEH_GUELTIG_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(REEH_PERSCLIENT_ID);
	}

	public Person getRechnungsempfaenger() {
		return (Person) getValue(REEH_PERSEMPF_ID);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(REEH_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(REEH_GUELTIG_BIS);
	}

	public void setBewohner(Bewohner pWert) {
		setValue(REEH_PERSCLIENT_ID, pWert);
	}

	public void setRechnungsempfaenger(Person pWert) {
		setValue(REEH_PERSEMPF_ID, pWert);
	}

	public void setGueltigVon(DanDate pWert) {
		setValue(REEH_GUELTIG_VON, pWert);
	}

	/** Die Eintraege des Bewohners in der Periode pPeriode (ohne Periode alle), mit dem Empfaenger, nach Beginn */
	public static ArrayList<RechnungsempfaengerHistorie> queryHistorie(Long pBewohnerId, ZeitPeriode pPeriode) throws Exception {
		// Columns carry the REEH alias because the Person join adds a second table to the
		// statement.
		WhereBedingung lWhere = new WhereBedingung().add("REEH." + REEH_PERSCLIENT_ID + " = ?", pBewohnerId);
		if (pPeriode != null) {
			// Narrows by the validity columns against the period's bounds; with a null period,
			// every entry of the resident is returned.
			lWhere.addZeitraum("REEH." + REEH_GUELTIG_VON, "REEH." + REEH_GUELTIG_BIS, pPeriode.getVon(), pPeriode.getBis());
		}
		QueryDefinition lQuery = new QueryDefinition(RechnungsempfaengerHistorie.class);
		lQuery.addJoinQuery(REEH_PERSEMPF_ID, new QueryDefinition(Person.class));
		lWhere.setzeIn(lQuery);
		// The ascending start order is what lets every caller take the last element as the most
		// recent match.
		lQuery.setOrderByClause(" ORDER BY REEH." + REEH_GUELTIG_VON);
		return lQuery.executeQuery();
	}

	/** Der Eintrag, der heute gilt, sonst null */
	public static RechnungsempfaengerHistorie getAktuelleHistorie(Long pBewohnerId, DanConnection pDanConnection) throws Exception {
		// The current moment, including its time of day, is used as both bounds of the period; if
		// several entries cover it, the one with the latest start wins.
		DanDate lHeute = Uhr.getTime();
		ArrayList<RechnungsempfaengerHistorie> lListe = queryHistorie(pBewohnerId, new ZeitPeriode(lHeute, lHeute));
		return lListe.isEmpty() ? null : lListe.get(lListe.size() - 1);
	}

	/** Der Empfaenger der Selbstzahler-Rechnungen des Bewohners am Tag pStichtag; ohne Eintrag der Bewohner selbst */
	public static Person getSelbstzahlerRechnungsempfaenger(Bewohner pBewohner, DanDate pStichtag) throws Exception {
		ArrayList<RechnungsempfaengerHistorie> lListe = queryHistorie(pBewohner.getId(), new ZeitPeriode(pStichtag, pStichtag));
		// Example: if no entry covers pStichtag, pBewohner itself is returned as the recipient,
		// since a Bewohner is returned as a Person; a null pBewohner fails at getId.
		return lListe.isEmpty() ? pBewohner : lListe.get(lListe.size() - 1).getRechnungsempfaenger();
	}

	/** Der Empfaenger des letzten Eintrags des Bewohners, sonst null */
	public static Person getLetztenSelbstzahlerEmpfaenger(Long pBewohnerId) throws Exception {
		ArrayList<RechnungsempfaengerHistorie> lListe = queryHistorie(pBewohnerId, null);
		// With no period, the last element is the entry with the latest start, even if its range
		// has already ended.
		return lListe.isEmpty() ? null : lListe.get(lListe.size() - 1).getRechnungsempfaenger();
	}
}
