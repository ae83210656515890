/*
 * In this stub a resident's prescription is a BusinessObject whose table description (alias DTAV)
 * defines resident, validity, prescription and approval dates, approval number and kind, doctor
 * and service. queryVerordnungen filters by resident and period through WhereBedingung, joins
 * doctor and service, and sorts by valid-from descending, so index 0 is the latest-starting
 * prescription.
 */
package dan.module;

import java.util.ArrayList;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DTAVerordnungInterface;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.Arzt;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.WhereBedingung;
import dan.util.DanDate;

/**
 * Part of the stand-in for the optional module DTA-Verordnungen (see DanModuleDtav): a resident's prescription with its
 * approval for the data exchange, for the period it covers, with the one service assigned to it. The program creates
 * its table from this description like those of its own business objects.
 */
public class DTAVerordnung extends BusinessObject implements DTAVerordnungInterface {

	public static final String DTA_VERORDNUNGEN = "DTA_VERORDNUNGEN";
	public static final String DTAV_PERSCLIENT_ID = "DTAV_PERSCLIENT_ID";
	public static final String DTAV_GUELTIG_VON = "DTAV_GUELTIG_VON";
	public static final String DTAV_GUELTIG_BIS = "DTAV_GUELTIG_BIS";
	public static final String DTAV_VERORDNET_AM = "DTAV_VERORDNET_AM";
	public static final String DTAV_GENEHMIGT_AM = "DTAV_GENEHMIGT_AM";
	public static final String DTAV_GENEHMIGUNGSNUMMER = "DTAV_GENEHMIGUNGSNUMMER";
	public static final String DTAV_GENEHMIGUNGSART = "DTAV_GENEHMIGUNGSART";
	public static final String DTAV_ARZT_ID = "DTAV_ARZT_ID";
	public static final String DTAV_LEIS_ID = "DTAV_LEIS_ID";

	public DTAVerordnung() {
	}

	public DTAVerordnung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DTA_VERORDNUNGEN, (DanUserAuthorization) null, null, null);
		lTable.setAlias("DTAV");
		lTable.setCorrespondingClass(DTAVerordnung.class);
		lTable.addColumn(new ColumnDescription(DTAV_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(DTAV_GUELTIG_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(DTAV_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(DTAV_VERORDNET_AM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(DTAV_GENEHMIGT_AM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(DTAV_GENEHMIGUNGSNUMMER, lTable, true, 20, String.class));
		lTable.addColumn(new ColumnDescription(DTAV_GENEHMIGUNGSART, lTable, true, 2, String.class));
		lTable.addColumn(new ColumnDescription(DTAV_ARZT_ID, lTable, true, 15, Arzt.class));
		lTable.addColumn(new ColumnDescription(DTAV_LEIS_ID, lTable, true, 15, Leistung.class));
		return lTable;
	}

	/** Die Verordnungen des Bewohners, die die Tage pVon bis pBis beruehren (ohne Grenze alle), mit Arzt und Leistung, die neueste zuerst */
	public static ArrayList<DTAVerordnung> queryVerordnungen(BusinessObject pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(DTAVerordnung.class);
		lQuery.addJoinQuery(DTAV_ARZT_ID, new QueryDefinition(Person.class), false);
		lQuery.addJoinQuery(DTAV_LEIS_ID, new QueryDefinition(Leistung.class), false);
		new WhereBedingung().add(DTAV_PERSCLIENT_ID + " = ?", pBewohner.getId()).addZeitraum(DTAV_GUELTIG_VON, DTAV_GUELTIG_BIS, pVon, pBis).setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY " + DTAV_GUELTIG_VON + " DESC");
		return lQuery.executeQuery();
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(DTAV_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(DTAV_GUELTIG_BIS);
	}

	@Override
	public DanDate getVerordnetAm() {
		return (DanDate) getValue(DTAV_VERORDNET_AM);
	}

	@Override
	public DanDate getGenehmigtAm() {
		return (DanDate) getValue(DTAV_GENEHMIGT_AM);
	}

	@Override
	public String getGenehmigungsnummer() {
		return (String) getValue(DTAV_GENEHMIGUNGSNUMMER);
	}

	@Override
	public String getGenehmigungsArt() {
		return (String) getValue(DTAV_GENEHMIGUNGSART);
	}

	@Override
	public Arzt getArzt() {
		return (Arzt) getValue(DTAV_ARZT_ID);
	}

	/** Die Leistung, die der Verordnung zugeordnet ist; null, wenn keine */
	public Leistung getLeistung() {
		return (Leistung) getValue(DTAV_LEIS_ID);
	}
}
