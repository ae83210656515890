/*
 * Maps the BERATUNGSGESPRAECHE table. Each row records which care topics were covered in a
 * consultation with a resident and links to the report that documents it. getTableDescription
 * gives the column layout behind the generic BusinessObject values, and the getters read those
 * values by column name. The two static queries fetch consultations for one resident or a list of
 * residents whose linked report is not cancelled and lies in a date range. Both return them newest
 * first by the report's event date.
 */
package dan.stammdaten.businessObjects;

import dan.util.DanDate;
import java.util.ArrayList;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Beratungsgespraech extends BusinessObject {

	public static final String BERATUNGSGESPRAECHE = "BERATUNGSGESPRAECHE";
	public static final String BERA_DEKUBITUSPROPHYLAXE_KZ = "BERA_DEKUBITUSPROPHYLAXE_KZ";
	public static final String BERA_ERNAEHRUNGSMANAGEMENT_KZ = "BERA_ERNAEHRUNGSMANAGEMENT_KZ";
	public static final String BERA_KONTINENZFOERDERUNG_KZ = "BERA_KONTINENZFOERDERUNG_KZ";
	public static final String BERA_KONTRAKTUR_KZ = "BERA_KONTRAKTUR_KZ";
	public static final String BERA_PERSCLIENT_ID = "BERA_PERSCLIENT_ID";
	public static final String BERA_SCHMERZMANAGEMENT_KZ = "BERA_SCHMERZMANAGEMENT_KZ";
	public static final String BERA_SONSTIGES_KZ = "BERA_SONSTIGES_KZ";
	public static final String BERA_STURZPROPHYLAXE_KZ = "BERA_STURZPROPHYLAXE_KZ";
	public static final String BERA_WUNDMANAGEMENT_KZ = "BERA_WUNDMANAGEMENT_KZ";
	public static final String BERA_BERI_ID = "BERA_BERI_ID";
	public static final String BERA_VERSION = "BERA_VERSION";

	public Beratungsgespraech() {
	}

	public Beratungsgespraech(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		// No authorization object is passed here, unlike Bericht. The alias BERA is the prefix of
		// every column name below.
		TableDescription lTable = new TableDescription(BERATUNGSGESPRAECHE, (DanUserAuthorization) null, "stammdaten", "onlyItem.beratungsgespraech");
		lTable.setAlias("BERA");
		lTable.setCorrespondingClass(Beratungsgespraech.class);
		lTable.addColumn(new ColumnDescription(BERA_DEKUBITUSPROPHYLAXE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERA_ERNAEHRUNGSMANAGEMENT_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERA_KONTINENZFOERDERUNG_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERA_KONTRAKTUR_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERA_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(BERA_SCHMERZMANAGEMENT_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERA_SONSTIGES_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERA_STURZPROPHYLAXE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERA_WUNDMANAGEMENT_KZ, lTable, true, Boolean.class));
		// The report column holds a Bericht object, which getBericht casts directly; it is
		// optional here.
		lTable.addColumn(new ColumnDescription(BERA_BERI_ID, lTable, true, 15, Bericht.class));
		// The version is a number of up to 3 digits, read by isVersion3Or4.
		lTable.addColumn(new ColumnDescription(BERA_VERSION, lTable, true, 3, Long.class));
		return lTable;
	}

	/** Der Bericht, in dem das Gespraech dokumentiert ist */
	public Bericht getBericht() {
		return (Bericht) getValue(BERA_BERI_ID);
	}

	/** Ist das Gespraech in Version 3 oder 4 erfasst (mit eigenem Kennzeichen fuer Kontrakturen)? */
	public boolean isVersion3Or4() {
		Long lVersion = (Long) getValue(BERA_VERSION);
		// A missing version gives false. Only the exact values 3 and 4 give true, so version 2 or
		// 5 both give false.
		return lVersion != null && (lVersion.longValue() == 3 || lVersion.longValue() == 4);
	}

	/** Die Gespraeche des Bewohners, deren (nicht stornierter) Bericht ab dem Tag von pAb liegt, neueste zuerst */
	public static ArrayList<Beratungsgespraech> queryBeratungsgespraechForSIS(Bewohner pBewohner, DanDate pAb) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Beratungsgespraech.class);
		// The report is filtered by a subquery on BERICHTE instead of a join. The lower bound is
		// the start of pAb's day, so a report at any time on that day counts. Parameters bind in
		// the order of the question marks: the resident, the day start, then FALSE for not
		// cancelled.
		lQuery.setWhereClause("BERA_PERSCLIENT_ID = ? AND BERA_BERI_ID IN (SELECT BERI_ID FROM BERICHTE WHERE BERI_EREIGNISDATUM >= ? AND BERI_STORNIERT_KZ = ?)",
				pBewohner, pAb.getStartOfDay(), Boolean.FALSE);
		ArrayList<Beratungsgespraech> lListe = lQuery.executeQuery(BusinessObjectUtil.getDanConnection());
		for (Beratungsgespraech lGespraech : lListe) {
			// Each row's report reference is replaced by the result of readFallsSpalteNull. This
			// lets the sort below call getEreignisdatum on a read Bericht.
			lGespraech.setValue(BERA_BERI_ID, ((BusinessObject) lGespraech.getValue(BERA_BERI_ID)).readFallsSpalteNull());
		}
		// Comparing the second against the first sorts descending: a report of 5 March comes
		// before one of 1 March.
		lListe.sort((pEins, pZwei) -> pZwei.getBericht().getEreignisdatum().compareTo(pEins.getBericht().getEreignisdatum()));
		return lListe;
	}

	/** Die Gespraeche der Bewohner mit ihrem (nicht stornierten) Bericht von pVon (null: ohne Beginn) bis pBis, neueste zuerst */
	public static ArrayList<Beratungsgespraech> queryBeratungsgespraechForRIA(ArrayList<Bewohner> pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		// Cancelled reports are excluded and pBis is an inclusive upper bound. The lower bound is
		// added only when pVon is given, so null means no start.
		WhereBedingung lWhere = new WhereBedingung().add("BERI_STORNIERT_KZ = ?", Boolean.FALSE).add("BERI_EREIGNISDATUM <= ?", pBis);
		if (pVon != null) {
			lWhere.add("BERI_EREIGNISDATUM >= ?", pVon);
		}
		QueryDefinition lBericht = new QueryDefinition(Bericht.class);
		lWhere.setzeIn(lBericht);
		QueryDefinition lQuery = new QueryDefinition(Beratungsgespraech.class);
		// The conditions are placed on the Bericht query, which is joined through the report
		// column. This makes the where conditions and the ORDER BY on BERI_EREIGNISDATUM apply to
		// the joined report rows.
		lQuery.addJoinQuery(BERA_BERI_ID, lBericht, true);
		lQuery.setOrderByClause(" ORDER BY BERI_EREIGNISDATUM DESC");
		// Passing the resident column with the list restricts the rows to those residents.
		return lQuery.executeQuery(BERA_PERSCLIENT_ID, pBewohner);
	}
}
