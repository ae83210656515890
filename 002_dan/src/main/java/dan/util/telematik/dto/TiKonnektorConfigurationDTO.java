/*
 * Carries a connector configuration between the program and the TI service as JSON. The converting
 * constructor copies each column of a TiKonnektorConfiguration into fields named by @JsonProperty,
 * reducing the mandant to its id, the certificate to raw bytes and the SSL bit to a boolean. The
 * no-argument constructor leaves every field empty. Only the two passwords have accessors, so
 * callers can swap them before sending.
 */
package dan.util.telematik.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import dan.database.metaData.ColumnDescription;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.telematik.kim.DirectoryServerType;
import dan.stammdaten.businessObjects.telematik.konnektor.AuthenticationType;
import dan.stammdaten.businessObjects.telematik.konnektor.ServerType;
import dan.stammdaten.businessObjects.telematik.konnektor.TiKonnektorConfiguration;
import dan.util.DanByteArray;

/** Die Konnektor-Konfiguration, wie sie zwischen Programm und TI-Service ausgetauscht wird */
public class TiKonnektorConfigurationDTO
{
	@JsonProperty("tiKonnektorConfigurationId")
	private Long iId;
	@JsonProperty("mandantId")
	private Long iMandantId;
	@JsonProperty("host")
	private String iHost;
	@JsonProperty("port")
	private Long iPort;
	@JsonProperty("serverType")
	private ServerType iServerType;
	@JsonProperty("urlPrefix")
	private String iUrlPrefix;
	@JsonProperty("useSsl")
	private boolean iUseSsl;
	@JsonProperty("authentication")
	private AuthenticationType iAuthentication;
	@JsonProperty("username")
	private String iUsername;
	@JsonProperty("password")
	private String iPassword;
	/**
	 * By default, Jackson writes a byte array as a Base64 string.
	 */
	@JsonProperty("clientCertificate")
	private byte[] iClientCertificate;
	@JsonProperty("clientCertificateName")
	private String iClientCertificateName;
	@JsonProperty("clientCertificatePassword")
	private String iClientCertificatePassword;
	@JsonProperty("directoryServerType")
	private DirectoryServerType iDirectoryServerType;
	@JsonProperty("directoryServerPort")
	private Long iDirectoryServerPort;
	@JsonProperty("directoryBasisDn")
	private String iDirectoryBasisDn;

	/**
	 * Builds an empty instance with all references null and useSsl false; Jackson can use it when
	 * reading JSON.
	 */
	public TiKonnektorConfigurationDTO()
	{
	}

	/**
	 * Any exception from the business object propagates, and a column holding an unexpected type
	 * fails its cast and aborts construction.
	 */
	public TiKonnektorConfigurationDTO(TiKonnektorConfiguration pConfiguration) throws Exception
	{
		iId = pConfiguration.getId();
		// The mandant column is looked up through the table description instead of by a fixed
		// name; a missing mandant gives a null id.
		Mandant lMandant = (Mandant) pConfiguration.getValue(pConfiguration.getMyTableDescription().getMandantColumn());
		iMandantId = lMandant == null ? null : lMandant.getId();
		iHost = (String) pConfiguration.getValue("HOST");
		iPort = (Long) pConfiguration.getValue("PORT");
		iServerType = (ServerType) pConfiguration.getValue("SERVERTYPE");
		iUrlPrefix = (String) pConfiguration.getValue("URLPREFIX");
		// Only the identical DanBoolBit.TRUE instance counts; null or any other value yields
		// false.
		iUseSsl = pConfiguration.getValue("USESSL") == ColumnDescription.DanBoolBit.TRUE;
		iAuthentication = (AuthenticationType) pConfiguration.getValue("AUTHENTICATION");
		iUsername = (String) pConfiguration.getValue("USERNAME");
		iPassword = (String) pConfiguration.getValue("PASSWORD");
		DanByteArray lCertificate = (DanByteArray) pConfiguration.getValue("CLIENTCERTIFICATE");
		// The DanByteArray wrapper is unwrapped so the DTO holds the array returned by getBytes;
		// no certificate gives null.
		iClientCertificate = lCertificate == null ? null : lCertificate.getBytes();
		iClientCertificateName = (String) pConfiguration.getValue("CLIENTCERTIFICATENAME");
		iClientCertificatePassword = (String) pConfiguration.getValue("CLIENTCERTIFICATEPASSWORD");
		iDirectoryServerType = (DirectoryServerType) pConfiguration.getValue("DIRECTORYSERVERTYPE");
		iDirectoryServerPort = (Long) pConfiguration.getValue("DIRECTORYSERVERPORT");
		iDirectoryBasisDn = (String) pConfiguration.getValue("DIRECTORYBASISDN");
	}

	public String getPassword()
	{
		return iPassword;
	}

	/** null: der TI-Service behaelt das gespeicherte Kennwort */
	public void setPassword(String pPassword)
	{
		iPassword = pPassword;
	}

	public String getClientCertificatePassword()
	{
		return iClientCertificatePassword;
	}

	/** null: der TI-Service behaelt das gespeicherte Kennwort */
	public void setClientCertificatePassword(String pClientCertificatePassword)
	{
		iClientCertificatePassword = pClientCertificatePassword;
	}
}
