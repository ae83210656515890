package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.database.QueryDefinition;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

public class DatenbankSperre extends BusinessObject {

	public static final String DATENBANK_SPERREN = "DATENBANK_SPERREN";
	public static final String DBSP_PERSCLIENT_ID = "DBSP_PERSCLIENT_ID";
	/** Die Art der Sperre, z.B. TYP_FIBU_DTAUS (ohne: Sperre eines Bewohners) */
	public static final String DBSP_TYP = "DBSP_TYP";
	/** Sperre waehrend eines Fibu- oder DTAUS-Exports: je Mandant laeuft nur einer */
	public static final String TYP_FIBU_DTAUS = "FIBU_DTAUS";

	public DatenbankSperre() {
	}

	public DatenbankSperre(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DATENBANK_SPERREN, (DanUserAuthorization) null, "stammdaten", "onlyItem.datenbankSperre");
		lTable.setAlias("DBSP");
		lTable.setCorrespondingClass(DatenbankSperre.class);
		lTable.addColumn(new ColumnDescription(DBSP_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(DBSP_TYP, lTable, true, 20, String.class));
		return lTable;
	}

	/** Setzt (gespeichert) eine Fibu-DTAUS-Sperre des aktuellen Mandanten und liefert ihre ID */
	public static Long insertFiBuDtausSperre() throws Exception {
		DatenbankSperre lSperre = new DatenbankSperre();
		// No Bewohner is set, so this is a type-only lock. Per the DBSP_TYP doc, that is what
		// separates it from a Bewohner lock.
		lSperre.setValue(DBSP_TYP, TYP_FIBU_DTAUS);
		TransactionHandler.save(lSperre);
		// The id is read after the save, so it is the one the stored row received.
		return lSperre.getId();
	}

	/** Die Fibu-DTAUS-Sperren des aktuellen Mandanten ausser der mit der ID pEigeneSperreId, die aelteste zuerst */
	public static ArrayList<DatenbankSperre> queryFiBuDtausSperren(Long pEigeneSperreId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(DatenbankSperre.class);
		// The caller's own lock is left out, so a non-empty result means another export of this
		// Mandant holds a lock.
		new WhereBedingung().addAktuellerMandant("DBSP").add(DBSP_TYP + " = ?", TYP_FIBU_DTAUS).add("DBSP_ID <> ?", pEigeneSperreId).setzeIn(lQuery);
		// Sorting by id gives the "oldest first" order of the doc only as long as ids grow with
		// insertion.
		lQuery.setOrderByClause(" ORDER BY DBSP_ID");
		return lQuery.executeQuery();
	}

	/** Loest die Sperre mit der ID */
	public static void deleteFiBuDtausSperre(Long pSperreId) throws Exception {
		// The row is deleted by id alone and DBSP_TYP is not checked, so pass only ids returned by
		// insertFiBuDtausSperre.
		DatenbankSperre lSperre = new DatenbankSperre(pSperreId);
		lSperre.setShouldBeDeleted(true);
		TransactionHandler.save(lSperre);
	}
}
