package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;

/** Eine Abwesenheit eines Bewohners (Krankenhaus, Urlaub, ...) von - bis, mit Grund und Aufenthaltsort. */
public class Abwesenheit extends BusinessObject implements Stornierbar {

	public static final String ABWESENHEITEN = "ABWESENHEITEN";
	public static final String ABWE_PERSCLIENT_ID = "ABWE_PERSCLIENT_ID";
	public static final String ABWE_ABGR_ID = "ABWE_ABGR_ID";
	public static final String ABWE_EIGR_ID = "ABWE_EIGR_ID";
	public static final String ABWE_AUFENTHALTSORT_ID = "ABWE_AUFENTHALTSORT_ID";
	public static final String ABWE_ABWESEND_VON = "ABWE_ABWESEND_VON";
	public static final String ABWE_ABWESEND_BIS = "ABWE_ABWESEND_BIS";
	public static final String ABWE_BEMERKUNG = "ABWE_BEMERKUNG";
	public static final String ABWE_ANGEHOER_KZ = "ABWE_ANGEHOER_KZ";
	public static final String ABWE_BETREUER_KZ = "ABWE_BETREUER_KZ";
	public static final String ABWE_GEMELDET_AM = "ABWE_GEMELDET_AM";
	public static final String ABWE_GEMELDET_VON = "ABWE_GEMELDET_VON";

	public Abwesenheit() {
	}

	public Abwesenheit(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ABWESENHEITEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.abwesenheit");
		lTable.setAlias("ABWE");
		lTable.setCorrespondingClass(Abwesenheit.class);
		lTable.addColumn(new ColumnDescription(ABWE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(ABWE_ABGR_ID, lTable, false, 15, Abwesenheitsgrund.class));
		lTable.addColumn(new ColumnDescription(ABWE_EIGR_ID, lTable, true, 15, Einlieferungsgrund.class));
		lTable.addColumn(new ColumnDescription(ABWE_AUFENTHALTSORT_ID, lTable, true, 15, Person.class));
		ColumnDescription lAbweAbwesendVon = new ColumnDescription(ABWE_ABWESEND_VON, lTable, false, DanDate.class);
		lAbweAbwesendVon.setZeitSpeichern(true);
		lTable.addColumn(lAbweAbwesendVon);
		ColumnDescription lAbweAbwesendBis = new ColumnDescription(ABWE_ABWESEND_BIS, lTable, true, DanDate.class);
		lAbweAbwesendBis.setZeitSpeichern(true);
		lTable.addColumn(lAbweAbwesendBis);
		lTable.addColumn(new ColumnDescription(ABWE_BEMERKUNG, lTable, true, 2000, String.class));
		lTable.addColumn(new ColumnDescription(ABWE_ANGEHOER_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(ABWE_BETREUER_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(ABWE_GEMELDET_AM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(ABWE_GEMELDET_VON, lTable, true, 50, String.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(ABWE_PERSCLIENT_ID);
	}

	public Abwesenheitsgrund getAbwesenheitsgrund() {
		return (Abwesenheitsgrund) getValue(ABWE_ABGR_ID);
	}

	public Einlieferungsgrund getEinlieferungsgrund() {
		return (Einlieferungsgrund) getValue(ABWE_EIGR_ID);
	}

	public Person getAufenthaltsort() {
		return (Person) getValue(ABWE_AUFENTHALTSORT_ID);
	}

	public DanDate getAbwesendVon() {
		return (DanDate) getValue(ABWE_ABWESEND_VON);
	}

	public DanDate getAbwesendBis() {
		return (DanDate) getValue(ABWE_ABWESEND_BIS);
	}

	public void setBewohner(Bewohner pWert) {
		setValue(ABWE_PERSCLIENT_ID, pWert);
	}

	public void setAbwesenheitsgrund(Abwesenheitsgrund pWert) {
		setValue(ABWE_ABGR_ID, pWert);
	}

	public void setEinlieferungsgrund(Einlieferungsgrund pWert) {
		setValue(ABWE_EIGR_ID, pWert);
	}

	public void setAufenthaltsort(Person pWert) {
		setValue(ABWE_AUFENTHALTSORT_ID, pWert);
	}

	public void setAbwesendVon(DanDate pWert) {
		setValue(ABWE_ABWESEND_VON, pWert);
	}

	public void setAbwesendBis(DanDate pWert) {
		setValue(ABWE_ABWESEND_BIS, pWert);
	}

	public void setBemerkung(String pWert) {
		setValue(ABWE_BEMERKUNG, pWert);
	}

	public void setAngehoerigeKz(Boolean pWert) {
		setValue(ABWE_ANGEHOER_KZ, pWert);
	}

	public void setBetreuerKz(Boolean pWert) {
		setValue(ABWE_BETREUER_KZ, pWert);
	}

	public void setGemeldetAm(DanDate pWert) {
		setValue(ABWE_GEMELDET_AM, pWert);
	}

	public void setGemeldetVon(String pWert) {
		setValue(ABWE_GEMELDET_VON, pWert);
	}

	/** Die nicht stornierten Abwesenheiten der Bewohner in [pVon, pBis] (Zeitpunkte mit Uhrzeit) */
	private static ArrayList<Abwesenheit> query(DanConnection pDanConnection, ArrayList<?> pBewohner, DanDate pVon, DanDate pBis, boolean pMitOrt) throws Exception {
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		String lWhere = lFormat.formatWhereInLong(ABWE_PERSCLIENT_ID, pBewohner, "ABWE") + " AND " + lFormat.formatWhereBoolean("ABWE_STORNIERT_KZ", Boolean.FALSE, "ABWE");
		if (pVon != null || pBis != null) {
			lWhere += " AND " + lFormat.formatWhereDateTimeBetween(Abwesenheit.class, "ABWE." + ABWE_ABWESEND_VON, "ABWE." + ABWE_ABWESEND_BIS, pVon, pBis, true, true);
		}
		QueryDefinition lQuery = new QueryDefinition(Abwesenheit.class);
		lQuery.addJoinQuery(ABWE_ABGR_ID, new QueryDefinition(Abwesenheitsgrund.class));
		if (pMitOrt) {
			lQuery.addJoinQuery(ABWE_AUFENTHALTSORT_ID, new QueryDefinition(Person.class));
		}
		lQuery.setWhereClause(lWhere);
		lQuery.setOrderByClause(" ORDER BY ABWE." + ABWE_ABWESEND_VON);
		return lQuery.executeQuery(pDanConnection);
	}

	private static ArrayList<Bewohner> liste(Long pBewohnerId) {
		ArrayList<Bewohner> lListe = new ArrayList<>();
		lListe.add(new Bewohner(pBewohnerId));
		return lListe;
	}

	/** Die Abwesenheiten des Bewohners in [pVon, pBis] (ohne Grenzen alle), mit Grund und Aufenthaltsort */
	public static ArrayList<Abwesenheit> queryAbwesenheitenMitZeit(DanConnection pDanConnection, Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception {
		return query(pDanConnection, liste(pBewohnerId), pVon, pBis, true);
	}

	public static ArrayList<Abwesenheit> queryAbwesenheitenMitZeit(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception {
		return queryAbwesenheitenMitZeit(BusinessObjectUtil.getDanConnection(), pBewohnerId, pVon, pBis);
	}

	/** Die Abwesenheiten des Bewohners im Zeitraum, mit Grund, ohne Aufenthaltsort */
	public static ArrayList<Abwesenheit> queryAbwesenheitenOhneAufenthaltsorte(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception {
		return query(BusinessObjectUtil.getDanConnection(), liste(pBewohnerId), pVon, pBis, false);
	}

	/** Die Abwesenheiten der Bewohner an den Tagen [pVon, pBis] (Tagespflege am Touch) */
	public static ArrayList<Abwesenheit> queryAbwesenheitDateDanTouch(ArrayList<Bewohner> pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		return query(BusinessObjectUtil.getDanConnection(), pBewohner, pVon.getStartOfDay(), pBis.getEndOfDay(), false);
	}
}
