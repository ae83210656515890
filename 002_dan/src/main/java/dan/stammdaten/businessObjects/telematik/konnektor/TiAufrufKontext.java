/*
 * Maps the call contexts at the Konnektor and finds them for the connection's current Mandant.
 * Every public query goes through the private query. That method puts the current Mandant first
 * among the bound values, joins the caller's condition with AND and sorts by KCTX_ID. Each context
 * must name a Konnektor configuration and may name a KIM mailbox configuration; the card type
 * query uses the second to find contexts not yet assigned.
 */
package dan.stammdaten.businessObjects.telematik.konnektor;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.telematik.CardType;
import dan.stammdaten.businessObjects.telematik.TiCard;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailboxConfiguration;
import dan.util.DanNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ein Aufrufkontext am Konnektor (Mandant, Clientsystem, Arbeitsplatz) mit der Karte (ICCSN), die
 * in ihm verwendet wird, und dem KIM-Postfach, das ueber ihn sendet und empfaengt.
 */
public class TiAufrufKontext extends BusinessObject
{
	public static final String TIAUFRUFKONTEXT = "TIAUFRUFKONTEXT";
	public static final String KCTX_KNCF_ID = "KCTX_KNCF_ID";
	public static final String KCTX_KMCF_ID = "KCTX_KMCF_ID";

	public TiAufrufKontext()
	{
		super();
	}

	public TiAufrufKontext(TiAufrufKontext pKontext)
	{
		super(pKontext);
	}

	@Override
	public Object clone()
	{
		return new TiAufrufKontext(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(TIAUFRUFKONTEXT, (StatPflegeRechte) null, "telematik", "onlyItem.aufrufkontext");
		lTable.setAlias("KCTX");
		lTable.setInReportAnzeigen(false);
		lTable.setTiServiceTable(true);
		lTable.setCopyWithMandant(false);
		lTable.setCorrespondingClass(TiAufrufKontext.class);
		// Mandant, client system and workplace are required, and getLabel joins them; the ICCSN
		// may be empty.
		lTable.addColumn(new ColumnDescription("MANDANT", lTable, false, 255, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription("CLIENTSYSTEM", lTable, false, 255, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription("ARBEITSPLATZ", lTable, false, 255, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription("ICCSN", lTable, true, 30, ColumnDescription.DanNVarChar.class, true));
		// PINSTATUSCHECK is required and defaults to NEVER.
		ColumnDescription lColumn = new ColumnDescription("PINSTATUSCHECK", lTable, false, 15, PinStatusCheckType.class, true);
		lColumn.setDefaultValue(PinStatusCheckType.NEVER);
		lTable.addColumn(lColumn);
		// Required reference to the Konnektor configuration; the KIM mailbox configuration after
		// it is optional.
		lTable.addColumn(new ColumnDescription(KCTX_KNCF_ID, lTable, false, 15, TiKonnektorConfiguration.class, true));
		lTable.addColumn(new ColumnDescription(KCTX_KMCF_ID, lTable, true, 15, TiKimMailboxConfiguration.class, true));
		return lTable;
	}

	/** Die Aufrufkontexte des aktuellen Mandanten, die pWhere (mit den Werten pWerte) erfuellen */
	private static ArrayList<TiAufrufKontext> query(DanConnection pDanConnection, String pWhere, Object... pWerte) throws Exception
	{
		// List.of rejects null, so a connection without a current Mandant throws here before any
		// query runs.
		ArrayList<Object> lWerte = new ArrayList<>(List.of(pDanConnection.getCurrentMandant()));
		lWerte.addAll(Arrays.asList(pWerte));
		QueryDefinition lDefinition = new QueryDefinition(TiAufrufKontext.class);
		// pWhere must hold one placeholder per value in pWerte, after the Mandant's; e.g.
		// "ARBEITSPLATZ = ?" with "host1" binds [mandant, "host1"].
		lDefinition.setWhereClause("KCTX_MAND_ID = ? AND " + pWhere, lWerte.toArray());
		lDefinition.addOrderByField("KCTX_ID");
		return lDefinition.executeQuery(pDanConnection);
	}

	/** Die Aufrufkontexte der Konnektor-Konfiguration pKonnektorConfId */
	public static ArrayList<TiAufrufKontext> queryTiKimAufrufKontextWhereKonnektorConf(DanConnection pDanConnection, Long pKonnektorConfId)
			throws Exception
	{
		return query(pDanConnection, KCTX_KNCF_ID + " = ?", pKonnektorConfId);
	}

	/** Die Aufrufkontexte, ueber die das KIM-Postfach der Konfiguration pKimConfId arbeitet */
	public static ArrayList<TiAufrufKontext> queryTiKimAufrufKontextByKimConfId(DanConnection pDanConnection, Long pKimConfId) throws Exception
	{
		return query(pDanConnection, KCTX_KMCF_ID + " = ?", pKimConfId);
	}

	/**
	 * Die Aufrufkontexte, deren Karte vom Typ pCardType ist; mit pNurOhneKimKonfiguration nur die,
	 * die noch keinem KIM-Postfach zugeordnet sind.
	 */
	public static ArrayList<TiAufrufKontext> queryTiAufrufKontextByCardType(CardType pCardType, DanConnection pDanConnection,
			boolean pNurOhneKimKonfiguration) throws Exception
	{
		// The subquery binds its own Mandant, so the values are [mandant, mandant, cardType]; the
		// optional IS NULL clause adds no placeholder.
		return query(pDanConnection, "ICCSN IN (SELECT ICCSN FROM " + TiCard.TICARD + " WHERE TICA_MAND_ID = ? AND _TYPE = ?)"
				+ (pNurOhneKimKonfiguration ? " AND " + KCTX_KMCF_ID + " IS NULL" : ""), pDanConnection.getCurrentMandant(), pCardType);
	}

	/** Die Aufrufkontexte dieses Arbeitsplatzes (Rechnername) */
	public static ArrayList<TiAufrufKontext> queryTiAufrufKontext(DanConnection pDanConnection) throws Exception
	{
		// Matches the name of the machine this code runs on against ARBEITSPLATZ.
		return query(pDanConnection, "ARBEITSPLATZ = ?", DanNetwork.getHostName());
	}

	public TiKimMailboxConfiguration getMailBoxConf()
	{
		// The KCTX_KMCF_ID column is nullable, so a context with no mailbox assigned has no
		// configuration here.
		return (TiKimMailboxConfiguration) getValue(KCTX_KMCF_ID);
	}

	/** Anzeige in Listen: Mandant / Clientsystem / Arbeitsplatz */
	public String getLabel()
	{
		// String concatenation prints a missing value as "null".
		return getValue("MANDANT") + " / " + getValue("CLIENTSYSTEM") + " / " + getValue("ARBEITSPLATZ");
	}
}
