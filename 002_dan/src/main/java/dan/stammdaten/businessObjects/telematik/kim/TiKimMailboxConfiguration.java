/*
 * Describes the database table for a KIM mailbox's server settings and ties its rows to this
 * business object. getTableDescription sets the table flags and makes the two audit columns
 * nullable. It then adds one group of columns for receiving and one for sending, both built by the
 * same loop with a direction prefix. Last come two required flags that default to false. clone
 * goes through the copy constructor.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Die Serverdaten eines KIM-Postfachs (Eingang POP3, Ausgang SMTP). Angelegt und geaendert wird
 * die Zeile vom TI-Service, dem das Programm die Konfiguration ueber REST schickt.
 */
public class TiKimMailboxConfiguration extends BusinessObject
{
	/**
	 * Table name, also passed as the first argument of the TableDescription built below.
	 */
	public static final String TIKIMMAILBOXCONFIGURATION = "TIKIMMAILBOXCONFIGURATION";

	public TiKimMailboxConfiguration()
	{
		super();
	}

	public TiKimMailboxConfiguration(TiKimMailboxConfiguration pConfiguration)
	{
		super(pConfiguration);
	}

	@Override
	public Object clone()
	{
		// Copying goes through the copy constructor, so the clone is again a
		// TiKimMailboxConfiguration.
		return new TiKimMailboxConfiguration(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The null is cast to StatPflegeRechte so the compiler picks that constructor overload
		// rather than one taking a rights list.
		TableDescription lTable = new TableDescription(TIKIMMAILBOXCONFIGURATION, (StatPflegeRechte) null, "kim", "onlyItem.kim.mailboxconfiguration");
		lTable.setAlias("KMCF");
		lTable.setInReportAnzeigen(false);
		lTable.setTiServiceTable(true);
		lTable.setCopyWithMandant(false);
		lTable.setCorrespondingClass(TiKimMailboxConfiguration.class);
		// These audit column names start with KMCF, the alias set above.
		lTable.getColumn("KMCF_LAST_USER").setCanBeNull(true);
		lTable.getColumn("KMCF_TIMESTAMP").setCanBeNull(true);
		// Each prefix yields eight columns, e.g. RECEPTIONSERVERHOST and SENDSERVERHOST, so the
		// loop adds sixteen columns, all nullable.
		for (String lRichtung : new String[] { "RECEPTION", "SEND" })
		{
			lTable.addColumn(new ColumnDescription(lRichtung + "SERVERHOST", lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
			lTable.addColumn(new ColumnDescription(lRichtung + "SERVERPORT", lTable, true, 15, Long.class, true));
			// Only the server-type column differs by direction: SEND gets SendServerType,
			// RECEPTION gets ReceptionServerType.
			lTable.addColumn(new ColumnDescription(lRichtung + "SERVERTYPE", lTable, true, 15,
					"SEND".equals(lRichtung) ? SendServerType.class : ReceptionServerType.class, true));
			lTable.addColumn(new ColumnDescription(lRichtung + "SERVERVALIDATION", lTable, true, ColumnDescription.DanConfractionBit.class, true));
			lTable.addColumn(new ColumnDescription(lRichtung + "SSLOPTION", lTable, true, ColumnDescription.DanConfractionBit.class, true));
			lTable.addColumn(new ColumnDescription(lRichtung + "USEAUTHENTICATION", lTable, true, ColumnDescription.DanBoolBit.class, true));
			lTable.addColumn(new ColumnDescription(lRichtung + "SERVERUSERNAME", lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
			lTable.addColumn(new ColumnDescription(lRichtung + "SERVERPASSWORD", lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
		}
		// Unlike the looped columns, these two flags are not nullable, and FALSE is their default
		// value.
		ColumnDescription lColumn = new ColumnDescription("LEAVEMESSAGESONSERVER", lTable, false, ColumnDescription.DanBoolBit.class, true);
		lColumn.setDefaultValue(ColumnDescription.DanBoolBit.FALSE);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription("ISDELETED", lTable, false, ColumnDescription.DanBoolBit.class, true);
		lColumn.setDefaultValue(ColumnDescription.DanBoolBit.FALSE);
		lTable.addColumn(lColumn);
		return lTable;
	}
}
