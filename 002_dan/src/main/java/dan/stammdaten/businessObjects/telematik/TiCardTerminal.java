/*
 * Maps card terminals kept in the TI service tables, each with a terminal id and a product code.
 * Both lookups run through the private query helper, which sets the condition, orders by CATL_ID
 * and runs on the caller's connection, filtered to the current Mandant.
 */
package dan.stammdaten.businessObjects.telematik;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;

import java.util.ArrayList;

/** Ein Kartenterminal am Konnektor, wie der Konnektor es zuletzt gemeldet hat */
public class TiCardTerminal extends BusinessObject
{
	public static final String TICARDTERMINAL = "TICARDTERMINAL";

	public TiCardTerminal()
	{
		super();
	}

	public TiCardTerminal(TiCardTerminal pTerminal)
	{
		super(pTerminal);
	}

	@Override
	public Object clone()
	{
		// clone returns a new object built by the copy constructor, not by Object.clone.
		return new TiCardTerminal(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(TICARDTERMINAL, (StatPflegeRechte) null, "telematik", "onlyItem.cardterminal");
		lTable.setAlias("CATL");
		lTable.setInReportAnzeigen(false);
		lTable.setTiServiceTable(true);
		lTable.setCopyWithMandant(false);
		lTable.setCorrespondingClass(TiCardTerminal.class);
		lTable.addColumn(new ColumnDescription("_CTID", lTable, false, 255, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription("PRODUCTCODE", lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
		return lTable;
	}

	private static ArrayList<TiCardTerminal> query(DanConnection pDanConnection, String pWhere, Object... pWerte) throws Exception
	{
		QueryDefinition lDefinition = new QueryDefinition(TiCardTerminal.class);
		lDefinition.setWhereClause(pWhere, pWerte);
		// The fixed order by CATL_ID decides which row queryTiCardTerminalByCardTerminalId returns
		// when one terminal id occurs more than once for a Mandant.
		lDefinition.addOrderByField("CATL_ID");
		return lDefinition.executeQuery(pDanConnection);
	}

	/** Die Kartenterminals des aktuellen Mandanten */
	public static ArrayList<TiCardTerminal> queryTerminals(DanConnection pDanConnection) throws Exception
	{
		// The connection's current Mandant is bound as the only parameter.
		return query(pDanConnection, "CATL_MAND_ID = ?", pDanConnection.getCurrentMandant());
	}

	/** Das Kartenterminal mit der Terminal-ID pCtId; null, wenn es nicht bekannt ist */
	public static TiCardTerminal queryTiCardTerminalByCardTerminalId(DanConnection pDanConnection, String pCtId) throws Exception
	{
		ArrayList<TiCardTerminal> lList = query(pDanConnection, "CATL_MAND_ID = ? AND _CTID = ?", pDanConnection.getCurrentMandant(), pCtId);
		// When several rows match, only the first in CATL_ID order is returned.
		return lList.isEmpty() ? null : lList.get(0);
	}
}
