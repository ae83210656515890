package dan.stammdaten.businessObjects.telematik;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanByteArray;
import dan.util.DanUtil;

import java.util.ArrayList;

/**
 * Die Zeile, mit der sich der TI-Service bei der Datenbank anmeldet: seine Kennung, URL, sein
 * Serverzertifikat, der Schluessel, mit dem die Tokens signiert werden, und seine Version. Es gibt
 * sie einmal je Datenbank (ohne Mandant); nur die URL aendert der Anwender.
 */
public class TiServiceConfiguration extends BusinessObject
{
	public static final String TISERVICECONFIGURATION = "TISERVICECONFIGURATION";
	public static final String SERVICEID = "SERVICEID";
	public static final String TISERVICEURL = "TISERVICEURL";
	public static final String CERTIFICATE = "CERTIFICATE";
	public static final String SIGNINGKEY = "SIGNINGKEY";
	public static final String VERSION = "VERSION";

	public TiServiceConfiguration()
	{
		super();
	}

	public TiServiceConfiguration(TiServiceConfiguration pConfiguration)
	{
		super(pConfiguration);
	}

	@Override
	public Object clone()
	{
		return new TiServiceConfiguration(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(TISERVICECONFIGURATION, (StatPflegeRechte) null, "telematik", "onlyItem.tiservice");
		// The mandant is not prefilled because the row exists once per database, not per mandant.
		lTable.setMandantVorbelegt(false);
		lTable.setAlias("TISC");
		lTable.setInReportAnzeigen(false);
		lTable.setTiServiceTable(true);
		lTable.setCopyWithMandant(false);
		lTable.setCorrespondingClass(TiServiceConfiguration.class);
		lTable.addColumn(new ColumnDescription(SERVICEID, lTable, false, 255, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription(TISERVICEURL, lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription(CERTIFICATE, lTable, true, DanByteArray.class, true));
		lTable.addColumn(new ColumnDescription(SIGNINGKEY, lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
		lTable.addColumn(new ColumnDescription(VERSION, lTable, true, 30, ColumnDescription.DanNVarChar.class, true));
		return lTable;
	}

	/** Die Konfiguration des TI-Service; null, solange sich keiner angemeldet hat */
	public static TiServiceConfiguration queryTiServiceConfiguration() throws Exception
	{
		QueryDefinition lDefinition = new QueryDefinition(TiServiceConfiguration.class);
		// No where clause is needed because the table is not split by mandant.
		lDefinition.setNeedsAWhereClause(false);
		lDefinition.addOrderByField("TISC_ID");
		ArrayList<TiServiceConfiguration> lList = lDefinition.executeQuery();
		// If several rows exist, the one with the lowest id is used.
		return DanUtil.isEmpty(lList) ? null : lList.get(0);
	}

	public String getURL()
	{
		return (String) getValue(TISERVICEURL);
	}

	public String getSigningKey()
	{
		return (String) getValue(SIGNINGKEY);
	}

	/** Das Serverzertifikat (DER oder PEM); null, wenn keines hinterlegt ist */
	public byte[] getCertificate()
	{
		DanByteArray lCertificate = (DanByteArray) getValue(CERTIFICATE);
		// Copies nothing itself; it returns the bytes held by the DanByteArray.
		return lCertificate == null ? null : lCertificate.getBytes();
	}

	public String getVersion()
	{
		return (String) getValue(VERSION);
	}

	/**
	 * Vergleicht die Version des TI-Service stellenweise als Zahlen mit pVersion, fehlende Stellen
	 * zaehlen als 0: "1.2.0.1" und "1.10" sind >= "1.2.0.0", "1.1.9.9" nicht. Ohne Version false.
	 */
	public boolean isCurrentVerisonEqualOrGreaterThan(String pVersion)
	{
		if (DanUtil.isEmpty(getVersion()))
		{
			return false;
		}
		// Only the stored version is trimmed. pVersion is split as given, and a null pVersion
		// throws NullPointerException.
		String[] lIst = getVersion().trim().split("\\.");
		String[] lSoll = pVersion.split("\\.");
		for (int i = 0; i < Math.max(lIst.length, lSoll.length); i++)
		{
			// A part that is not a plain number, such as "2-beta" or an empty part from "1..2",
			// throws NumberFormatException.
			long lIstTeil = i < lIst.length ? Long.parseLong(lIst[i]) : 0;
			long lSollTeil = i < lSoll.length ? Long.parseLong(lSoll[i]) : 0;
			if (lIstTeil != lSollTeil)
			{
				// The first differing part decides numerically: "1.10" against "1.2" compares 10
				// with 2 and returns true.
				return lIstTeil > lSollTeil;
			}
		}
		// All parts are equal, so the versions are equal and the result is true.
		return true;
	}
}
