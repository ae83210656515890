/*
 * Maps cards held in the TI service tables for each Mandant, each with a handle, terminal id,
 * slot, ICCSN, CardType and holder name. All lookups go through the private query helper, which
 * sets the condition, orders by TICA_ID and runs on the caller's connection. getPinType derives
 * the PIN type from the stored CardType.
 */
package dan.stammdaten.businessObjects.telematik;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;

import java.util.ArrayList;

/** Eine Karte in einem Kartenterminal, wie der Konnektor sie zuletzt gemeldet hat */
public class TiCard extends BusinessObject
{
	public static final String TICARD = "TICARD";

	/** PIN-Typ PIN.CH (Karteninhaber: HBA, eGK) */
	public static final Long PIN_CH = Long.valueOf(1);
	/** PIN-Typ PIN.SMC (Institutionskarten: SMC-B, SMC-KT) */
	public static final Long PIN_SMC = Long.valueOf(2);

	public TiCard()
	{
		super();
	}

	public TiCard(TiCard pCard)
	{
		super(pCard);
	}

	@Override
	public Object clone()
	{
		// clone builds a new TiCard through the copy constructor instead of calling Object.clone.
		return new TiCard(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Casting null to StatPflegeRechte picks the constructor overload; the alias TICA is also
		// the prefix of the TICA_ID and TICA_MAND_ID names used in the queries below.
		TableDescription lTable = new TableDescription(TICARD, (StatPflegeRechte) null, "telematik", "onlyItem.card");
		lTable.setAlias("TICA");
		lTable.setInReportAnzeigen(false);
		lTable.setTiServiceTable(true);
		lTable.setCopyWithMandant(false);
		lTable.setCorrespondingClass(TiCard.class);
		lTable.addColumn(new ColumnDescription("HANDLE", lTable, false, 255, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription("_CTID", lTable, false, 255, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription("SLOTID", lTable, true, 30, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription("ICCSN", lTable, false, 30, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription("_TYPE", lTable, false, 15, CardType.class, true));
		lTable.addColumn(new ColumnDescription("HOLDERNAME", lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
		return lTable;
	}

	private static ArrayList<TiCard> query(DanConnection pDanConnection, String pWhere, Object... pWerte) throws Exception
	{
		QueryDefinition lDefinition = new QueryDefinition(TiCard.class);
		lDefinition.setWhereClause(pWhere, pWerte);
		// The fixed order by TICA_ID makes repeated queries return the rows in the same sequence.
		lDefinition.addOrderByField("TICA_ID");
		return lDefinition.executeQuery(pDanConnection);
	}

	/** Die Karten des aktuellen Mandanten */
	public static ArrayList<TiCard> queryCards(DanConnection pDanConnection) throws Exception
	{
		return query(pDanConnection, "TICA_MAND_ID = ?", pDanConnection.getCurrentMandant());
	}

	/** Die Karten, die in dem Kartenterminal pCtId stecken */
	public static ArrayList<TiCard> queryCardByTerminal(DanConnection pDanConnection, String pCtId) throws Exception
	{
		// The terminal id is matched only within the connection's current Mandant.
		return query(pDanConnection, "TICA_MAND_ID = ? AND _CTID = ?", pDanConnection.getCurrentMandant(), pCtId);
	}

	/** Der PIN-Typ, den der Konnektor fuer die Karte erwartet: PIN.SMC fuer SMC-B und SMC-KT, sonst PIN.CH */
	public static Long getPinType(TiCard pCard)
	{
		CardType lType = (CardType) pCard.getValue("_TYPE");
		// A null type, EGK or HBA all give PIN_CH; an SMCKT card, for example, yields PIN_SMC,
		// which is 2. pCard itself must not be null.
		return lType == CardType.SMCB || lType == CardType.SMCKT ? PIN_SMC : PIN_CH;
	}
}
