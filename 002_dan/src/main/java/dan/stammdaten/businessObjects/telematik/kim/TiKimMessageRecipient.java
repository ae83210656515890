package dan.stammdaten.businessObjects.telematik.kim;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.util.DanDate;
import dan.util.DanUtil;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Eine KIM-Nachricht bei einem Benutzer eines Postfachs (KMRP_KMOW_ID), mit seinem Gelesen-Stand.
 * EMPFAENGER ist die Adresse, an die die Nachricht ging.
 */
public class TiKimMessageRecipient extends BusinessObject
{
	public static final String TIKIMMESSAGERECIPIENT = "TIKIMMESSAGERECIPIENT";
	public static final String KMRP_KMSG_ID = "KMRP_KMSG_ID";
	public static final String KMRP_KMOW_ID = "KMRP_KMOW_ID";
	public static final String KMRP_UNREAD = "UNREAD";

	public TiKimMessageRecipient()
	{
		super();
	}

	public TiKimMessageRecipient(TiKimMessageRecipient pRecipient)
	{
		super(pRecipient);
	}

	@Override
	public Object clone()
	{
		return new TiKimMessageRecipient(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(TIKIMMESSAGERECIPIENT, (StatPflegeRechte) null, "kim", "onlyItem.kim.messagerecipient");
		lTable.setAlias("KMRP");
		lTable.setInReportAnzeigen(false);
		lTable.setTiServiceTable(true);
		lTable.setCopyWithMandant(false);
		lTable.setCorrespondingClass(TiKimMessageRecipient.class);
		// These columns may be null, so rows written without a last user or timestamp are
		// accepted.
		lTable.getColumn("KMRP_LAST_USER").setCanBeNull(true);
		lTable.getColumn("KMRP_TIMESTAMP").setCanBeNull(true);
		lTable.addColumn(new ColumnDescription(KMRP_KMSG_ID, lTable, false, 15, TiKimMessage.class, true));
		lTable.addColumn(new ColumnDescription(KMRP_KMOW_ID, lTable, false, 15, TiKimMailboxOwner.class, true));
		ColumnDescription lColumn = new ColumnDescription(KMRP_UNREAD, lTable, false, ColumnDescription.DanBoolBit.class, true);
		// New rows default to unread, so every new recipient row counts towards the new-message
		// indicator.
		lColumn.setDefaultValue(ColumnDescription.DanBoolBit.TRUE);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription("EMPFAENGER", lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
		return lTable;
	}

	/** Die ungelesenen, nicht geloeschten Nachrichten des Mitarbeiters in den Postfaechern, die er benutzen darf (aktueller Mandant) */
	public static ArrayList<TiKimMessageRecipient> queryUnreadMessagesForUser(DanConnection pDanConnection, Mitarbeiter pMitarbeiter) throws Exception
	{
		QueryDefinition lDefinition = new QueryDefinition(TiKimMessageRecipient.class);
		// The parameter order must match the placeholders: mandant, TRUE for UNREAD, the
		// Mitarbeiter, FALSE for ISDELETED, then DELETED. Rows of deleted owners and deleted
		// messages are left out.
		lDefinition.setWhereClause("KMRP_MAND_ID = ? AND " + KMRP_UNREAD + " = ? AND " + KMRP_KMOW_ID + " IN (SELECT KMOW_ID FROM "
				+ TiKimMailboxOwner.TIKIMMAILBOXOWNER + " WHERE " + TiKimMailboxOwner.KMOW_MITA_ID + " = ? AND " + TiKimMailboxOwner.KMOW_DELE + " = ?) AND "
				+ KMRP_KMSG_ID + " IN (SELECT KMSG_ID FROM " + TiKimMessage.TIKIMMESSAGE + " WHERE STATE <> ?)", pDanConnection.getCurrentMandant(),
				ColumnDescription.DanBoolBit.TRUE, pMitarbeiter, ColumnDescription.DanBoolBit.FALSE, MessageState.DELETED);
		return lDefinition.executeQuery(pDanConnection);
	}

	/**
	 * Die Nachrichten des Benutzers pOwner eines Postfachs (ohne geloeschte), deren Datum zwischen
	 * pVon und pBis liegt (null: ohne Grenze), die neuesten zuerst; die Nachricht ist ganz gelesen.
	 */
	public static ArrayList<TiKimMessageRecipient> queryMessagesOfOwner(DanConnection pDanConnection, TiKimMailboxOwner pOwner, DanDate pVon, DanDate pBis)
			throws Exception
	{
		// The first two values bind the owner and the excluded state. Optional bounds are appended
		// below in the same order as their placeholders.
		ArrayList<Object> lWerte = DanUtil.buildArrayList(pOwner, MessageState.DELETED);
		String lNachrichten = "SELECT KMSG_ID FROM " + TiKimMessage.TIKIMMESSAGE + " WHERE STATE <> ?";
		if (pVon != null)
		{
			// Both bounds are inclusive.
			lNachrichten += " AND _DATE >= ?";
			lWerte.add(pVon);
		}
		if (pBis != null)
		{
			lNachrichten += " AND _DATE <= ?";
			lWerte.add(pBis);
		}
		QueryDefinition lDefinition = new QueryDefinition(TiKimMessageRecipient.class);
		// The join loads the whole message, which the sort below reads.
		lDefinition.addJoinQuery(KMRP_KMSG_ID, new QueryDefinition(TiKimMessage.class));
		lDefinition.setWhereClause(KMRP_KMOW_ID + " = ? AND " + KMRP_KMSG_ID + " IN (" + lNachrichten + ")", lWerte.toArray());
		ArrayList<TiKimMessageRecipient> lList = lDefinition.executeQuery(pDanConnection);
		// The sort runs in memory, with the newest date first and messages without a date last.
		// For example, 5.3., 1.3. and null come back in that order.
		lList.sort(Comparator.comparing((TiKimMessageRecipient p) -> ((TiKimMessage) p.getValue(KMRP_KMSG_ID)).getDate(),
				Comparator.nullsLast(Comparator.reverseOrder())));
		return lList;
	}

	/** Die Adresse(n), an die die Nachricht ging */
	public String getEmpfaenger()
	{
		return (String) getValue("EMPFAENGER");
	}

	public void setEmpfaenger(String pEmpfaenger)
	{
		setValue("EMPFAENGER", pEmpfaenger);
	}

	/** Zeigt im Hauptfenster an, ob der angemeldete Mitarbeiter ungelesene KIM-Nachrichten hat */
	public static void checkForNewKIM() throws Exception
	{
		// Without an application frame there is no toolbar to update, so no query is run.
		if (!Application.isInstance() || Application.getInstance().getApplicationFrame() == null)
		{
			return;
		}
		DanConnection lConnection = Application.getInstance().getDanConnection();
		// The application's connection and its current user are used, not a passed-in connection.
		if (DanUtil.isEmpty(queryUnreadMessagesForUser(lConnection, (Mitarbeiter) lConnection.getCurrentUser())))
		{
			Application.getInstance().getApplicationFrame().getToolbar().setKIMMailImageNormal();
		}
		else
		{
			Application.getInstance().getApplicationFrame().getToolbar().setKIMMailImageNew();
		}
	}

}
