/*
 * Maps one share of a resident's costs, with payer kind, budget, percentage, cap and validity
 * dates. It keeps in memory the list of KostenaufteilungLeistung rows the share applies to. getVon
 * and getBis expose the validity dates for BereichHandler. queryKostenaufteilungenMitLeistungen
 * loads a resident's splits for a period in one query and their services in a second, then hangs
 * each service on its split by id.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.util.DanDate;
import dan.util.bereiche.BereichHandler;
import dan.util.KostentraegerArt;
import dan.util.Money;
import dan.util.Prozentsatz;

import java.util.ArrayList;
import java.util.HashMap;

/** Ein Anteil der Kosten eines Bewohners, den ein Kostentraeger (bis zu einem Hoechstbetrag) fuer bestimmte Leistungen uebernimmt. */
public class KostenaufteilungStationaer extends BusinessObject implements Stornierbar, BereichHandler.Bereich<DanDate> {

	public static final String KOSTENAUFTEILUNG_STATIONAER = "KOSTENAUFTEILUNGEN_STAT";
	public static final String KOAS_PERSCLIENT_ID = "KOAS_PERSCLIENT_ID";
	public static final String KOAS_PERSEMPF_ID = "KOAS_PERSEMPF_ID";
	public static final String KOAS_KOSTENTRAEGER = "KOAS_KOSTENTRAEGER";
	public static final String KOAS_TYP = "KOAS_TYP";
	public static final String KOAS_BUDG_ID = "KOAS_BUDG_ID";
	public static final String KOAS_ANTEIL = "KOAS_ANTEIL";
	public static final String KOAS_ANTEIL_BEZEICHNUNG = "KOAS_ANTEIL_BEZEICHNUNG";
	public static final String KOAS_MAXBETRAG = "KOAS_MAXBETRAG";
	public static final String KOAS_BEIHILFE_KZ = "KOAS_BEIHILFE_KZ";
	public static final String KOAS_GUELTIG_VON = "KOAS_GUELTIG_VON";
	public static final String KOAS_GUELTIG_BIS = "KOAS_GUELTIG_BIS";

	public KostenaufteilungStationaer() {
	}

	public KostenaufteilungStationaer(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KOSTENAUFTEILUNG_STATIONAER, (DanUserAuthorization) null, "stammdaten", "onlyItem.kostenaufteilungStationaer");
		lTable.setAlias("KOAS");
		lTable.setCorrespondingClass(KostenaufteilungStationaer.class);
		lTable.addColumn(new ColumnDescription(KOAS_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(KOAS_PERSEMPF_ID, lTable, true, 15, Person.class));
		lTable.addColumn(new ColumnDescription(KOAS_KOSTENTRAEGER, lTable, true, 2, KostentraegerArt.class));
		lTable.addColumn(new ColumnDescription(KOAS_TYP, lTable, true, 2, BudgetKennzeichen.class));
		lTable.addColumn(new ColumnDescription(KOAS_BUDG_ID, lTable, true, 15, Budget.class));
		lTable.addColumn(new ColumnDescription(KOAS_ANTEIL, lTable, true, Prozentsatz.class));
		lTable.addColumn(new ColumnDescription(KOAS_ANTEIL_BEZEICHNUNG, lTable, true, 100, String.class));
		lTable.addColumn(new ColumnDescription(KOAS_MAXBETRAG, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(KOAS_BEIHILFE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(KOAS_GUELTIG_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(KOAS_GUELTIG_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(KOAS_PERSCLIENT_ID);
	}

	public Person getEmpfaenger() {
		return (Person) getValue(KOAS_PERSEMPF_ID);
	}

	public KostentraegerArt getKostentraegerArt() {
		return (KostentraegerArt) getValue(KOAS_KOSTENTRAEGER);
	}

	public BudgetKennzeichen getTyp() {
		return (BudgetKennzeichen) getValue(KOAS_TYP);
	}

	public Budget getBudget() {
		return (Budget) getValue(KOAS_BUDG_ID);
	}

	public Prozentsatz getAnteil() {
		return (Prozentsatz) getValue(KOAS_ANTEIL);
	}

	public Money getMaxBetrag() {
		return (Money) getValue(KOAS_MAXBETRAG);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(KOAS_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(KOAS_GUELTIG_BIS);
	}

	/**
	 * getVon and getBis repeat the validity getters to satisfy BereichHandler.Bereich, which
	 * treats the split as a DanDate range.
	 */
	public DanDate getVon() {
		return (DanDate) getValue(KOAS_GUELTIG_VON);
	}

	public DanDate getBis() {
		return (DanDate) getValue(KOAS_GUELTIG_BIS);
	}

	/**
	 * Not a table column: each instance starts with an empty list, which addLeistung or
	 * queryKostenaufteilungenMitLeistungen then fills.
	 */
	private ArrayList<KostenaufteilungLeistung> iLeistungsList = new ArrayList<>();

	/** Reihenfolge, in der automatisch gebildete Aufteilungen angewandt werden (nur in der Abrechnung) */
	private Long iSortierNr;

	public Long getSortierNr() {
		return iSortierNr;
	}

	public void setSortierNr(Long pSortierNr) {
		iSortierNr = pSortierNr;
	}

	/** Die Leistungen, fuer die die Aufteilung gilt */
	public ArrayList<KostenaufteilungLeistung> getLeistungsList() {
		// Returns the object's own list, not a copy, so changes made by the caller alter what this
		// split holds.
		return iLeistungsList;
	}

	public void addLeistung(KostenaufteilungLeistung pLeistung) {
		// Sets the back reference first, so the service row refers to this split, which is the
		// same link the query method later groups by.
		pLeistung.setValue(KostenaufteilungLeistung.KOAL_KOAS_ID, this);
		iLeistungsList.add(pLeistung);
	}

	/** Die Aufteilungen des Bewohners in [pVon, pBis] mit ihren Leistungen; pNurAktive: ohne stornierte */
	public static ArrayList<KostenaufteilungStationaer> queryKostenaufteilungenMitLeistungen(Bewohner pBewohner, DanDate pVon, DanDate pBis, boolean pNurAktive)
			throws Exception {
		// Restricts the rows to the resident's id and to validity ranges that addZeitraum matches
		// against [pVon, pBis]. The cancellation filter is added only when pNurAktive is true.
		WhereBedingung lWhere = new WhereBedingung().add(KOAS_PERSCLIENT_ID + " = ?", pBewohner.getId()).addZeitraum(KOAS_GUELTIG_VON, KOAS_GUELTIG_BIS, pVon, pBis);
		if (pNurAktive) {
			lWhere.add("KOAS_STORNIERT_KZ = ?", Boolean.FALSE);
		}
		QueryDefinition lQuery = new QueryDefinition(KostenaufteilungStationaer.class);
		lWhere.setzeIn(lQuery);
		// Sorted by start of validity, so the returned list runs oldest first.
		lQuery.setOrderByClause(" ORDER BY " + KOAS_GUELTIG_VON);
		ArrayList<KostenaufteilungStationaer> lListe = lQuery.executeQuery();
		// When no split is found, the second query for services is skipped and the empty list is
		// returned.
		if (!lListe.isEmpty()) {
			QueryDefinition lLeistungen = new QueryDefinition(KostenaufteilungLeistung.class);
			// The join loads each service's Leistung along with it.
			lLeistungen.addJoinQuery(KostenaufteilungLeistung.KOAL_LEIS_ID, new QueryDefinition(Leistung.class));
			HashMap<Long, KostenaufteilungStationaer> lMap = BusinessObjectUtil.createIdMap(lListe);
			// Reads the service rows whose KOAL_KOAS_ID is among the loaded splits, then uses the
			// id map to find each row's owner. Example: with splits 10 and 11 loaded, a row with
			// KOAL_KOAS_ID 11 lands in split 11's list. Rows go straight into iLeistungsList
			// because their back reference is already set.
			for (KostenaufteilungLeistung lLeistung : lLeistungen.<KostenaufteilungLeistung>executeQuery(KostenaufteilungLeistung.KOAL_KOAS_ID, lListe)) {
				lMap.get(lLeistung.getKostenaufteilung().getId()).iLeistungsList.add(lLeistung);
			}
		}
		return lListe;
	}
}
