/*
 * Maps which workplace name is assigned to which card terminal, with one row for each pair. Both
 * lookups run through the private query helper, which orders by CATW_ID, uses the caller's
 * connection and filters by the current Mandant.
 */
package dan.stammdaten.businessObjects.telematik;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;

import java.util.ArrayList;

/** Ein Arbeitsplatz, dem der Konnektor ein Kartenterminal zugeordnet hat */
public class TiCardTerminalWorkplace extends BusinessObject
{
	public static final String TICARDTERMINALWORKPLACE = "TICARDTERMINALWORKPLACE";

	public TiCardTerminalWorkplace()
	{
		super();
	}

	public TiCardTerminalWorkplace(TiCardTerminalWorkplace pWorkplace)
	{
		super(pWorkplace);
	}

	@Override
	public Object clone()
	{
		// clone returns a new object built by the copy constructor.
		return new TiCardTerminalWorkplace(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(TICARDTERMINALWORKPLACE, (StatPflegeRechte) null, "telematik", "onlyItem.cardterminalworkplace");
		lTable.setAlias("CATW");
		lTable.setInReportAnzeigen(false);
		lTable.setTiServiceTable(true);
		lTable.setCopyWithMandant(false);
		lTable.setCorrespondingClass(TiCardTerminalWorkplace.class);
		// The column type is TiCardTerminal.class, so each row refers to one terminal; a workplace
		// with several terminals has several rows.
		lTable.addColumn(new ColumnDescription("CATW_CATL_ID", lTable, false, 15, TiCardTerminal.class, true));
		lTable.addColumn(new ColumnDescription("ARBEITSPLATZ", lTable, false, 255, ColumnDescription.DanNVarChar.class, true));
		return lTable;
	}

	private static ArrayList<TiCardTerminalWorkplace> query(DanConnection pDanConnection, String pWhere, Object... pWerte) throws Exception
	{
		QueryDefinition lDefinition = new QueryDefinition(TiCardTerminalWorkplace.class);
		lDefinition.setWhereClause(pWhere, pWerte);
		lDefinition.addOrderByField("CATW_ID");
		return lDefinition.executeQuery(pDanConnection);
	}

	/** Die Zuordnungen des aktuellen Mandanten */
	public static ArrayList<TiCardTerminalWorkplace> queryTerminalWorkplaces(DanConnection pDanConnection) throws Exception
	{
		return query(pDanConnection, "CATW_MAND_ID = ?", pDanConnection.getCurrentMandant());
	}

	/** Die Kartenterminals (als Zuordnung) des Arbeitsplatzes pArbeitsplatz */
	public static ArrayList<TiCardTerminalWorkplace> queryTerminalWorkplace(DanConnection pDanConnection, String pArbeitsplatz) throws Exception
	{
		// The workplace name is compared with = inside the current Mandant; the result lists every
		// terminal assignment of that workplace in CATW_ID order, and it is empty when there is
		// none.
		return query(pDanConnection, "CATW_MAND_ID = ? AND ARBEITSPLATZ = ?", pDanConnection.getCurrentMandant(), pArbeitsplatz);
	}
}
