/*
 * Describes the table holding a Mandant's connection to its Konnektor and its directory service,
 * and loads it. getTableDescription makes the audit columns nullable. It adds the required host, a
 * required SSL flag defaulting to false, and optional port, interface type, URL prefix and
 * credential columns. Optional directory server and KIM mailbox settings follow.
 * queryKonnektorConfiguration reads the rows of the current Mandant and returns the first by
 * KNCF_ID, or null.
 */
package dan.stammdaten.businessObjects.telematik.konnektor;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.telematik.kim.DirectoryServerType;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailboxConfiguration;
import dan.util.DanByteArray;
import dan.util.DanUtil;

import java.util.ArrayList;

/**
 * Die Verbindung eines Mandanten zu seinem Konnektor und zum Verzeichnisdienst. Angelegt und
 * geaendert wird die Zeile vom TI-Service, dem das Programm die Konfiguration ueber REST schickt.
 */
public class TiKonnektorConfiguration extends BusinessObject
{
	public static final String TIKONNEKTORCONFIGURATION = "TIKONNEKTORCONFIGURATION";

	/** Standard-Port des Verzeichnisdienstes (LDAP) */
	public static final Long fDirectoryPort = Long.valueOf(389);

	public TiKonnektorConfiguration()
	{
		super();
	}

	public TiKonnektorConfiguration(TiKonnektorConfiguration pConfiguration)
	{
		super(pConfiguration);
	}

	@Override
	public Object clone()
	{
		return new TiKonnektorConfiguration(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(TIKONNEKTORCONFIGURATION, (StatPflegeRechte) null, "telematik", "onlyItem.konnektor");
		lTable.setAlias("KNCF");
		lTable.setInReportAnzeigen(false);
		lTable.setTiServiceTable(true);
		lTable.setCopyWithMandant(false);
		lTable.setCorrespondingClass(TiKonnektorConfiguration.class);
		// Audit columns, prefixed with the alias KNCF, may be null.
		lTable.getColumn("KNCF_LAST_USER").setCanBeNull(true);
		lTable.getColumn("KNCF_TIMESTAMP").setCanBeNull(true);
		// HOST and USESSL are the only required columns this method adds; all others are nullable.
		lTable.addColumn(new ColumnDescription("HOST", lTable, false, 255, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription("PORT", lTable, true, 15, Long.class, true));
		lTable.addColumn(new ColumnDescription("SERVERTYPE", lTable, true, 15, ServerType.class, true));
		lTable.addColumn(new ColumnDescription("URLPREFIX", lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
		ColumnDescription lColumn = new ColumnDescription("USESSL", lTable, false, ColumnDescription.DanBoolBit.class, true);
		lColumn.setDefaultValue(ColumnDescription.DanBoolBit.FALSE);
		lTable.addColumn(lColumn);
		// The user/password and client certificate columns are all nullable, so a row can carry
		// the data for whichever AuthenticationType is chosen.
		lTable.addColumn(new ColumnDescription("AUTHENTICATION", lTable, true, 15, AuthenticationType.class, true));
		lTable.addColumn(new ColumnDescription("USERNAME", lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription("PASSWORD", lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
		// The client certificate is stored as bytes, with its name and password in the two columns
		// after it.
		lTable.addColumn(new ColumnDescription("CLIENTCERTIFICATE", lTable, true, DanByteArray.class, true));
		lTable.addColumn(new ColumnDescription("CLIENTCERTIFICATENAME", lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription("CLIENTCERTIFICATEPASSWORD", lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
		// Type, port and base DN of the directory service; the port may be empty even though a
		// default port constant exists.
		lTable.addColumn(new ColumnDescription("DIRECTORYSERVERTYPE", lTable, true, 15, DirectoryServerType.class, true));
		lTable.addColumn(new ColumnDescription("DIRECTORYSERVERPORT", lTable, true, 15, Long.class, true));
		lTable.addColumn(new ColumnDescription("DIRECTORYBASISDN", lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
		// Optional reference to a KIM mailbox configuration.
		lTable.addColumn(new ColumnDescription("KOCF_KMCF_ID", lTable, true, 15, TiKimMailboxConfiguration.class, true));
		return lTable;
	}

	/** Die Konnektor-Konfiguration des aktuellen Mandanten; null, solange keine angelegt ist */
	public static TiKonnektorConfiguration queryKonnektorConfiguration(DanConnection pDanConnection) throws Exception
	{
		QueryDefinition lDefinition = new QueryDefinition(TiKonnektorConfiguration.class);
		lDefinition.setWhereClause("KNCF_MAND_ID = ?", pDanConnection.getCurrentMandant());
		// Sorting by KNCF_ID makes the choice stable: with several rows for one Mandant the one
		// with the lowest id is returned.
		lDefinition.addOrderByField("KNCF_ID");
		ArrayList<TiKonnektorConfiguration> lList = lDefinition.executeQuery(pDanConnection);
		// An empty result gives null, so callers must handle a Mandant that has no configuration
		// yet.
		return DanUtil.isEmpty(lList) ? null : lList.get(0);
	}
}
