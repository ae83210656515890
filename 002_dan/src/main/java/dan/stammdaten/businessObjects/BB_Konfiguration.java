/*
 * Maps BB_KONFIGURATIONEN rows, each a named configuration for one report type, and finds one by
 * type and name. Its settings are stored in BB_Konfig_Einstellungen, registered here as a
 * dependent table linked through BBKE_BBKO_ID.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.ReportTyp;

import java.util.ArrayList;

/** Eine unter einem Namen gespeicherte Filter-Konfiguration einer Auswertung (ihre Einstellungen: BB_Konfig_Einstellungen). */
public class BB_Konfiguration extends BusinessObject {

	public static final String BB_KONFIGURATIONEN = "BB_KONFIGURATIONEN";
	public static final String BBKO_BEZEICHNUNG = "BBKO_BEZEICHNUNG";
	public static final String BBKO_REPORT_TYP = "BBKO_REPORT_TYP";

	public BB_Konfiguration() {
	}

	public BB_Konfiguration(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BB_KONFIGURATIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bB_Konfiguration");
		lTable.setMandantVorbelegt(false);
		lTable.setAlias("BBKO");
		lTable.setCorrespondingClass(BB_Konfiguration.class);
		lTable.addColumn(new ColumnDescription(BBKO_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(BBKO_REPORT_TYP, lTable, false, 2, ReportTyp.class));
		// Links the settings rows to this configuration through their BBKE_BBKO_ID column.
		lTable.addDependedTable(BB_Konfig_Einstellungen.class, BB_Konfig_Einstellungen.BBKE_BBKO_ID);
		return lTable;
	}

	/** Die Konfiguration der Auswertung pTyp mit dem Namen pBezeichnung; null, wenn es sie nicht gibt */
	public static BB_Konfiguration getBB_Konfiguration(ReportTyp pTyp, String pBezeichnung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BB_Konfiguration.class);
		// The report type is compared through getDatabaseTag, the form that is passed to the
		// database for BBKO_REPORT_TYP.
		lQuery.setWhereClause(BBKO_REPORT_TYP + " = ? AND " + BBKO_BEZEICHNUNG + " = ?", pTyp.getDatabaseTag(), pBezeichnung);
		ArrayList<BB_Konfiguration> lListe = lQuery.executeQuery();
		// There is no ORDER BY, so if several rows share type and name, the database decides which
		// one comes first; with no match the result is null.
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
