/*
 * Maps a resident's planned daily drinking amount onto the table GEPLANTE_TRINKMENGEN with the
 * alias GPTM. getTableDescription declares the resident, the valid-from date, the amount and the
 * capture time. Each of the two static queries returns at most one row, the newest non-cancelled
 * one. One query also requires the valid-from date to be no later than now; the other ignores the
 * valid-from date.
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

/** Die geplante Trinkmenge eines Bewohners je Tag (ml), gueltig ab einem Tag. */
public class GeplanteTrinkmenge extends BusinessObject implements Stornierbar {

	public static final String GEPLANTE_TRINKMENGEN = "GEPLANTE_TRINKMENGEN";
	public static final String GPTM_PERSCLIENT_ID = "GPTM_PERSCLIENT_ID";
	public static final String GPTM_GUELTIG_VON = "GPTM_GUELTIG_VON";
	public static final String GPTM_MENGE = "GPTM_MENGE";
	public static final String GPTM_ERFASST_UM = "GPTM_ERFASST_UM";

	public GeplanteTrinkmenge() {
	}

	public GeplanteTrinkmenge(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(GEPLANTE_TRINKMENGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.geplanteTrinkmenge");
		lTable.setAlias("GPTM");
		lTable.setCorrespondingClass(GeplanteTrinkmenge.class);
		lTable.addColumn(new ColumnDescription(GPTM_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(GPTM_GUELTIG_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(GPTM_MENGE, lTable, false, 5, Long.class));
		ColumnDescription lErfasstUm = new ColumnDescription(GPTM_ERFASST_UM, lTable, true, DanDate.class);
		// Of the columns here, only the capture time is marked with setZeitSpeichern(true).
		lErfasstUm.setZeitSpeichern(true);
		lTable.addColumn(lErfasstUm);
		return lTable;
	}

	public DanDate getErfasstUm() {
		return (DanDate) getValue(GPTM_ERFASST_UM);
	}

	/** Die heute gueltige (zuletzt begonnene) nicht stornierte Trinkmenge des Bewohners, null ohne */
	public static GeplanteTrinkmenge getGeplanteTrinkmengeAktuellGueltig(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(GeplanteTrinkmenge.class);
		// The check against Uhr.getTime() leaves out amounts that only start in the future.
		lQuery.setWhereClause("GPTM_PERSCLIENT_ID = ? AND GPTM_STORNIERT_KZ = ? AND GPTM_GUELTIG_VON <= ?", pBewohner.getId(), Boolean.FALSE, Uhr.getTime());
		// The ID, sorted descending, breaks ties. With entries from 1 March (ID 5), 1 March (ID 7)
		// and 1 May, queried on 10 April, the May entry is filtered out and ID 7 comes first.
		lQuery.setOrderByClause(" ORDER BY GPTM_GUELTIG_VON DESC, GPTM_ID DESC");
		// Only the first sorted row is read, so the result is that single row or an empty list.
		lQuery.setMaxRowReading(1);
		ArrayList<GeplanteTrinkmenge> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Die zuletzt erfasste nicht stornierte Trinkmenge des Bewohners (fuer die SIS), null ohne */
	public static GeplanteTrinkmenge getGeplanteTrinkmengeLastSIS(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(GeplanteTrinkmenge.class);
		// No date bound here, so an amount valid from a future day can be returned. This query
		// uses the connection from BusinessObjectUtil rather than one passed in.
		lQuery.setWhereClause("GPTM_PERSCLIENT_ID = ? AND GPTM_STORNIERT_KZ = ?", pBewohner, Boolean.FALSE);
		lQuery.setOrderByClause(" ORDER BY GPTM_GUELTIG_VON DESC, GPTM_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<GeplanteTrinkmenge> lListe = lQuery.executeQuery(BusinessObjectUtil.getDanConnection());
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
