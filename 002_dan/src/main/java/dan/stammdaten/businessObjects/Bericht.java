/*
 * Maps the BERICHTE table of care reports per resident, guarded by the report permission of the
 * care documentation. Each report has a documentation time and an event time, both stored with
 * time of day. Getters and setters read and write column values by name through BusinessObject.
 * One static query loads reports by a list of ids with only the documentation time. The other
 * loads reports for a resident and measure type within a closed event range, oldest first.
 * Beratungsgespraech and Bestellung both point to rows of this table.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.MassnahmeArt;

import java.util.ArrayList;

/**
 * Ein Pflegebericht zu einem Bewohner: Eintragung, Dokumentationszeit (BERI_DATUM) und Zeitpunkt
 * des Ereignisses, Art der Massnahme und ggf. Problem der Planung, als Uebergabe markierbar.
 */
public class Bericht extends BusinessObject implements Stornierbar {

	public static final String BERICHTE = "BERICHTE";
	public static final String BERI_PERSCLIENT_ID = "BERI_PERSCLIENT_ID";
	public static final String BERI_DATUM = "BERI_DATUM";
	public static final String BERI_EREIGNISDATUM = "BERI_EREIGNISDATUM";
	public static final String BERI_FIRST_USER = "BERI_FIRST_USER";
	public static final String BERI_EINTRAGUNG = "BERI_EINTRAGUNG";
	public static final String BERI_MASSNAHMEART = "BERI_MASSNAHMEART";
	public static final String BERI_KURZBEZEICHNUNG = "BERI_KURZBEZEICHNUNG";
	public static final String BERI_ANAMNESE_PKT = "BERI_ANAMNESE_PKT";
	public static final String BERI_PROBLEM_NR = "BERI_PROBLEM_NR";
	public static final String BERI_VARIANTEN_NR = "BERI_VARIANTEN_NR";
	public static final String BERI_EVALUIERUNG = "BERI_EVALUIERUNG";
	public static final String BERI_UEBERGABE_KZ = "BERI_UEBERGABE_KZ";
	public static final String BERI_VERLETZUNG = "BERI_VERLETZUNG";
	public static final String BERI_SICHTBAR_VERLETZT_KZ = "BERI_SICHTBAR_VERLETZT_KZ";
	public static final String BERI_KRANKENHAUS_KZ = "BERI_KRANKENHAUS_KZ";

	public Bericht() {
	}

	public Bericht(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		// Unlike most tables here, access is tied to a permission object, the report tab of the
		// care documentation.
		TableDescription lTable = new TableDescription(BERICHTE, StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_BERICHTE, "stammdaten", "onlyItem.bericht");
		lTable.setAlias("BERI");
		lTable.setCorrespondingClass(Bericht.class);
		lTable.addColumn(new ColumnDescription(BERI_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		// Both date columns are mandatory and keep the time as well as the date, so two reports on
		// the same day can be told apart.
		for (String lDatum : new String[] { BERI_DATUM, BERI_EREIGNISDATUM }) {
			ColumnDescription lColumn = new ColumnDescription(lDatum, lTable, false, DanDate.class);
			lColumn.setZeitSpeichern(true);
			lTable.addColumn(lColumn);
		}
		lTable.addColumn(new ColumnDescription(BERI_FIRST_USER, lTable, true, 30, String.class));
		// The entry text holds up to 4000 characters and is marked as Unicode.
		ColumnDescription lEintragung = new ColumnDescription(BERI_EINTRAGUNG, lTable, true, 4000, String.class);
		lEintragung.setIsUnicode(true);
		lTable.addColumn(lEintragung);
		// MassnahmeArt is stored in a two-character column; queryBerichteForRIAEinzel compares it
		// by its database tag.
		lTable.addColumn(new ColumnDescription(BERI_MASSNAHMEART, lTable, true, 2, MassnahmeArt.class));
		lTable.addColumn(new ColumnDescription(BERI_KURZBEZEICHNUNG, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(BERI_ANAMNESE_PKT, lTable, true, 5, Long.class));
		lTable.addColumn(new ColumnDescription(BERI_PROBLEM_NR, lTable, true, 5, Long.class));
		lTable.addColumn(new ColumnDescription(BERI_VARIANTEN_NR, lTable, true, 5, Long.class));
		lTable.addColumn(new ColumnDescription(BERI_EVALUIERUNG, lTable, true, 2000, String.class));
		lTable.addColumn(new ColumnDescription(BERI_UEBERGABE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERI_VERLETZUNG, lTable, true, 254, String.class));
		lTable.addColumn(new ColumnDescription(BERI_SICHTBAR_VERLETZT_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERI_KRANKENHAUS_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(BERI_PERSCLIENT_ID);
	}

	public String getEintragung() {
		return (String) getValue(BERI_EINTRAGUNG);
	}

	public void setEintragung(String pEintragung) {
		setValue(BERI_EINTRAGUNG, pEintragung);
	}

	/** Wann der Bericht geschrieben wurde */
	public DanDate getDokumentationszeit() {
		return (DanDate) getValue(BERI_DATUM);
	}

	public void setDokumentationszeit(DanDate pZeit) {
		setValue(BERI_DATUM, pZeit);
	}

	public DanDate getEreignisdatum() {
		return (DanDate) getValue(BERI_EREIGNISDATUM);
	}

	/** Die Berichte mit den IDs, nur mit ihrer Dokumentationszeit gelesen */
	public static ArrayList<Bericht> queryBerichteMitDokuzeit(ArrayList<Long> pIds, DanConnection pDanConnection) throws Exception {
		// An empty id list returns a new empty list at once, so no query with an empty id list is
		// ever built.
		if (pIds.isEmpty()) {
			return new ArrayList<>();
		}
		QueryDefinition lQuery = new QueryDefinition(Bericht.class);
		// Only the documentation time is requested, so callers should use just
		// getDokumentationszeit on the objects returned.
		lQuery.addWantedColumn(BERI_DATUM);
		// The ids are matched against BERI_ID on the given connection rather than a default one.
		return lQuery.executeQuery(pDanConnection, "BERI_ID", pIds);
	}

	/** Die nicht stornierten Berichte des Bewohners zur Massnahmeart mit Ereignis in [pVon, pBis] */
	public static ArrayList<Bericht> queryBerichteForRIAEinzel(Bewohner pBewohner, DanDate pVon, DanDate pBis, MassnahmeArt pArt) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Bericht.class);
		// Both bounds are inclusive: with pVon on 1 March and pBis on 31 March, events on either
		// day are included. The measure type is passed as its database tag and the resident as its
		// id. pBewohner and pArt must not be null, since methods are called on them.
		lQuery.setWhereClause("BERI_PERSCLIENT_ID = ? AND BERI_STORNIERT_KZ = ? AND BERI_MASSNAHMEART = ? AND BERI_EREIGNISDATUM >= ? AND BERI_EREIGNISDATUM <= ?",
			pBewohner.getId(), Boolean.FALSE, pArt.getDatabaseTag(), pVon, pBis);
		// Results come oldest first, the opposite of the consultation queries in
		// Beratungsgespraech.
		lQuery.setOrderByClause(" ORDER BY BERI_EREIGNISDATUM");
		return lQuery.executeQuery();
	}
}
