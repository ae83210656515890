/*
 * Holds one assessment result per resident, with its care grade and instrument version, and keeps
 * its set answers as NBA_Stand_Item rows. loadItems must run before getItem, which searches only
 * the loaded list. queryNeuesterStandProBewohner picks the latest result per resident before a
 * given time.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.DependendTableOnDeleteRule;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import de.danprodukte.amboff.database.types.NBAItemTyp;
import de.danprodukte.amboff.nba.NBA_BitNr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NBA_Stand extends BusinessObject {

	public static final String NBA_STAENDE = "NBA_STAENDE";
	public static final String NBAS_PERSCLIENT_ID = "NBAS_PERSCLIENT_ID";
	/** Der Pflegegrad (1 bis 5), den die Erhebung ergibt */
	public static final String NBAS_PFLEGEGRAD = "NBAS_PFLEGEGRAD";
	/** Die Version des Begutachtungsinstruments */
	public static final String NBAS_VERSION = "NBAS_VERSION";

	/**
	 * Null until loadItems fills it; getItem throws NullPointerException when called before that.
	 */
	private ArrayList<NBA_Stand_Item> iItems;

	public NBA_Stand() {
	}

	public NBA_Stand(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(NBA_STAENDE, (DanUserAuthorization) null, "stammdaten", "onlyItem.nBA_Stand");
		lTable.setAlias("NBAS");
		lTable.setCorrespondingClass(NBA_Stand.class);
		lTable.addColumn(new ColumnDescription(NBAS_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(NBAS_PFLEGEGRAD, lTable, true, 2, Long.class));
		lTable.addColumn(new ColumnDescription(NBAS_VERSION, lTable, true, 2, Long.class));
		// Registers NBA_Stand_Item as a dependent table through NBSI_NBAS_ID, with the CASCADE
		// delete rule.
		lTable.addDependedTable(NBA_Stand_Item.class, NBA_Stand_Item.NBSI_NBAS_ID, false, DependendTableOnDeleteRule.CASCADE);
		return lTable;
	}

	public Long getPflegegrad() {
		return (Long) getValue(NBAS_PFLEGEGRAD);
	}

	public Long getVersion() {
		return (Long) getValue(NBAS_VERSION);
	}

	/** Liest die Antworten der Items */
	public void loadItems(DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(NBA_Stand_Item.class);
		lQuery.setWhereClause(NBA_Stand_Item.NBSI_NBAS_ID + " = ?", getId());
		iItems = lQuery.executeQuery(pDanConnection);
	}

	/** Ist beim Item die Antwort pBit gesetzt? (nach loadItems) */
	public boolean getItem(NBAItemTyp pItem, NBA_BitNr pBit) {
		for (NBA_Stand_Item lItem : iItems) {
			// Each item row stands for one set answer bit, so a match on both item type and bit
			// number means the answer is set; item types are compared by identity.
			if (lItem.getItem() == pItem && lItem.getBitNr() == pBit.getBitNr()) {
				return true;
			}
		}
		return false;
	}

	/** Der neueste vor pVor gespeicherte Stand je Bewohner (Bewohner ohne Stand fehlen) */
	public static Map<Bewohner, NBA_Stand> queryNeuesterStandProBewohner(List<Bewohner> pBewohner, DanDate pVor) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(NBA_Stand.class);
		// Only results strictly before pVor count; a result stamped exactly at pVor is left out.
		new WhereBedingung().addIn(NBAS_PERSCLIENT_ID, pBewohner).add("NBAS_TIMESTAMP < ?", pVor).setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY NBAS_TIMESTAMP DESC, NBAS_ID DESC");
		HashMap<Bewohner, NBA_Stand> lMap = new HashMap<>();
		for (Object lObject : lQuery.executeQuery()) {
			NBA_Stand lStand = (NBA_Stand) lObject;
			// Rows come newest first, with ties ordered by the higher NBAS_ID, so putIfAbsent
			// keeps the newest result per resident: results at 10:00 and 09:00 for one resident
			// keep the 10:00 one.
			lMap.putIfAbsent((Bewohner) lStand.getValue(NBAS_PERSCLIENT_ID), lStand);
		}
		return lMap;
	}
}
