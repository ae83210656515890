/*
 * Describes the table of KIM messages and gives typed access to its columns. getTableDescription
 * adds a required mailbox reference and an optional call-context reference. It also adds the
 * header and body text, two date columns with time, two required state columns with defaults, and
 * three nullable priority columns. The getters and setters read and write those columns by their
 * literal names. The three priority methods all go through setPrio, which writes PRIORITY,
 * XPRIORITY and IMPORTANCE together.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;
import dan.util.DanDate;

/**
 * Eine KIM-Nachricht eines Postfachs. Zu sendende Nachrichten schreibt das Programm (STATE
 * TOBESENT), der TI-Service sendet sie und setzt den Zustand; empfangene schreibt der TI-Service.
 * Empfaenger und Cc stehen als Text (Adressen durch ";" getrennt).
 */
public class TiKimMessage extends BusinessObject
{
	public static final String TIKIMMESSAGE = "TIKIMMESSAGE";
	/**
	 * Required reference to the mailbox the message belongs to.
	 */
	public static final String KMSG_KMBX_ID = "KMSG_KMBX_ID";
	/**
	 * Optional reference to a TiAufrufKontext.
	 */
	public static final String KMSG_KCTX_ID = "KMSG_KCTX_ID";

	public TiKimMessage()
	{
		super();
	}

	public TiKimMessage(TiKimMessage pMessage)
	{
		super(pMessage);
	}

	@Override
	public Object clone()
	{
		return new TiKimMessage(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(TIKIMMESSAGE, (StatPflegeRechte) null, "kim", "onlyItem.kim.message");
		lTable.setAlias("KMSG");
		lTable.setInReportAnzeigen(false);
		lTable.setTiServiceTable(true);
		lTable.setCopyWithMandant(false);
		lTable.setCorrespondingClass(TiKimMessage.class);
		// The audit columns, prefixed with the alias KMSG, are made nullable.
		lTable.getColumn("KMSG_LAST_USER").setCanBeNull(true);
		lTable.getColumn("KMSG_TIMESTAMP").setCanBeNull(true);
		lTable.addColumn(new ColumnDescription(KMSG_KMBX_ID, lTable, false, 15, TiKimMailbox.class, true));
		lTable.addColumn(new ColumnDescription(KMSG_KCTX_ID, lTable, true, 15, TiAufrufKontext.class, true));
		lTable.addColumn(new ColumnDescription("SUBJECT", lTable, true, 998, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription("TEXTBODY", lTable, true, ColumnDescription.DanNVarChar.class, true));
		// Several column names start with an underscore (_FROM, _TO, _DATE); the accessors below
		// must use exactly this spelling.
		lTable.addColumn(new ColumnDescription("_FROM", lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
		// _TO and CC are added without a length argument, unlike _FROM and MAILEMPFAENGER.
		lTable.addColumn(new ColumnDescription("_TO", lTable, true, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription("CC", lTable, true, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription("MAILEMPFAENGER", lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
		// Both date columns are built the same way with setZeitSpeichern(true); SENTDRAFTDATE is
		// written by setGesendetEntworfenUm and _DATE is read by getDate.
		for (String lZeit : new String[] { "SENTDRAFTDATE", "_DATE" })
		{
			ColumnDescription lColumn = new ColumnDescription(lZeit, lTable, true, DanDate.class, true);
			lColumn.setZeitSpeichern(true);
			lTable.addColumn(lColumn);
		}
		// STATE is required and defaults to TOBESENT, so a message the program stores without
		// setting a state is one waiting to be sent.
		ColumnDescription lColumn = new ColumnDescription("STATE", lTable, false, 2, MessageState.class, true);
		lColumn.setDefaultValue(MessageState.TOBESENT);
		lTable.addColumn(lColumn);
		// TRANSMISSIONSTATE starts at NONE; the nullable column after it takes up to 1024
		// characters of error text.
		lColumn = new ColumnDescription("TRANSMISSIONSTATE", lTable, false, 2, TransmissionState.class, true);
		lColumn.setDefaultValue(TransmissionState.NONE);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription("TRANSMISSIONSTATEERRORMESSAGE", lTable, true, 1024, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription("KIMDIENSTKENNUNG", lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription("MESSAGEID", lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
		// The three priority columns are nullable; a message whose setPrio was never called leaves
		// all three empty.
		lTable.addColumn(new ColumnDescription("PRIORITY", lTable, true, 2, MessagePriority.class, true));
		lTable.addColumn(new ColumnDescription("XPRIORITY", lTable, true, 2, MessageXPriority.class, true));
		lTable.addColumn(new ColumnDescription("IMPORTANCE", lTable, true, 2, MessageImportance.class, true));
		return lTable;
	}

	public TiKimMailbox getMailBox()
	{
		// Casts the value of the mailbox reference column.
		return (TiKimMailbox) getValue(KMSG_KMBX_ID);
	}

	public void setMailBox(TiKimMailbox pMailbox)
	{
		setValue(KMSG_KMBX_ID, pMailbox);
	}

	public String getBetreff()
	{
		return (String) getValue("SUBJECT");
	}

	public void setBetreff(String pBetreff)
	{
		setValue("SUBJECT", pBetreff);
	}

	public String getText()
	{
		return (String) getValue("TEXTBODY");
	}

	public void setText(String pText)
	{
		setValue("TEXTBODY", pText);
	}

	public String getAbsender()
	{
		return (String) getValue("_FROM");
	}

	public void setAbsender(String pAbsender)
	{
		setValue("_FROM", pAbsender);
	}

	/** Die Empfaenger (An), Adressen durch ";" getrennt */
	public String getEmpfaenger()
	{
		return (String) getValue("_TO");
	}

	public void setEmpfaenger(String pEmpfaenger)
	{
		setValue("_TO", pEmpfaenger);
	}

	public String getEmpfaengerCC()
	{
		return (String) getValue("CC");
	}

	/** Die Adresse, an die der TI-Service die empfangene Nachricht zugestellt hat */
	public String getMailEmpfaenger()
	{
		return (String) getValue("MAILEMPFAENGER");
	}

	public void setMailEmpfaenger(String pMailEmpfaenger)
	{
		setValue("MAILEMPFAENGER", pMailEmpfaenger);
	}

	/** Wann die Nachricht verfasst (zum Senden abgelegt) wurde */
	public void setGesendetEntworfenUm(DanDate pZeit)
	{
		setValue("SENTDRAFTDATE", pZeit);
	}

	/** Datum der Nachricht (Kopfzeile Date) */
	public DanDate getDate()
	{
		return (DanDate) getValue("_DATE");
	}

	public MessageState getStatus()
	{
		// Reads the STATE column, which defaults to TOBESENT as set up in getTableDescription.
		return (MessageState) getValue("STATE");
	}

	public void setPrioHoch()
	{
		// High priority sets URGENT, HIGHEST and HIGH across the three columns.
		setPrio(MessagePriority.URGENT, MessageXPriority.HIGHEST, MessageImportance.HIGH);
	}

	public void setPrioNiedrig()
	{
		// Low priority sets NONURGENT, LOWEST and LOW.
		setPrio(MessagePriority.NONURGENT, MessageXPriority.LOWEST, MessageImportance.LOW);
	}

	public void setPrioNormal()
	{
		setPrio(MessagePriority.NORMAL, MessageXPriority.NORMAL, MessageImportance.NORMAL);
	}

	/**
	 * Writing all three columns in one place keeps them matched; the public priority methods are
	 * the only callers shown.
	 */
	private void setPrio(MessagePriority pPriority, MessageXPriority pXPriority, MessageImportance pImportance)
	{
		setValue("PRIORITY", pPriority);
		setValue("XPRIORITY", pXPriority);
		setValue("IMPORTANCE", pImportance);
	}
}
