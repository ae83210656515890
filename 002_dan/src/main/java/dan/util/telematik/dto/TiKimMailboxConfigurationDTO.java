/*
 * Carries a KIM mailbox configuration between the program and the TI service as JSON.
 * convertFromBusinessObject copies each column of a TiKimMailboxConfiguration into flat fields,
 * turning the bit-typed columns into booleans and the id into text. Jackson then reads the fields
 * through their @JsonProperty names. Only the id and the two passwords have accessors, and the
 * password setters let callers replace the copied values before sending.
 */
package dan.util.telematik.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import dan.database.metaData.ColumnDescription;
import dan.stammdaten.businessObjects.telematik.kim.ReceptionServerType;
import dan.stammdaten.businessObjects.telematik.kim.SendServerType;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailboxConfiguration;

/** Die Konfiguration eines KIM-Postfachs, wie sie zwischen Programm und TI-Service ausgetauscht wird */
public class TiKimMailboxConfigurationDTO
{
	/**
	 * The JSON key differs from the field name; changing a key here changes the JSON the TI
	 * service receives.
	 */
	@JsonProperty("tiKimMailboxConfigurationId")
	private String iId;
	@JsonProperty("receptionServerHost")
	private String iReceptionServerHost;
	@JsonProperty("receptionServerPort")
	private Long iReceptionServerPort;
	@JsonProperty("receptionServerType")
	private ReceptionServerType iReceptionServerType;
	@JsonProperty("receptionServerValidation")
	private boolean iReceptionServerValidation;
	@JsonProperty("receptionSslOption")
	private boolean iReceptionSslOption;
	@JsonProperty("receptionUseAuthentication")
	private boolean iReceptionUseAuthentication;
	@JsonProperty("receptionServerUsername")
	private String iReceptionServerUsername;
	@JsonProperty("receptionServerPasword")
	private String iReceptionServerPasword;
	@JsonProperty("leaveMessagesOnServer")
	private boolean iLeaveMessagesOnServer;
	@JsonProperty("sendServerHost")
	private String iSendServerHost;
	@JsonProperty("sendServerPort")
	private Long iSendServerPort;
	@JsonProperty("sendServerType")
	private SendServerType iSendServerType;
	@JsonProperty("sendServerValidation")
	private boolean iSendServerValidation;
	@JsonProperty("sendSslOption")
	private boolean iSendSslOption;
	@JsonProperty("sendUseAuthentication")
	private boolean iSendUseAuthentication;
	@JsonProperty("sendServerUsername")
	private String iSendServerUsername;
	@JsonProperty("sendServerPasword")
	private String iSendServerPasword;

	/** Uebernimmt die Werte der Konfiguration (die ID als Text) */
	public void convertFromBusinessObject(TiKimMailboxConfiguration pConfiguration)
	{
		// Example: an id of 42 becomes the string 42, while a null id stays null instead of
		// becoming the text null.
		iId = pConfiguration.getId() == null ? null : pConfiguration.getId().toString();
		iReceptionServerHost = (String) pConfiguration.getValue("RECEPTIONSERVERHOST");
		// This is a cast, not a conversion: the column must hold a Long or null, otherwise a
		// ClassCastException ends the copy with the earlier fields already set.
		iReceptionServerPort = (Long) pConfiguration.getValue("RECEPTIONSERVERPORT");
		iReceptionServerType = (ReceptionServerType) pConfiguration.getValue("RECEPTIONSERVERTYPE");
		// Identity check against DanConfractionBit.ACTIVATED: any other value, including null for
		// an unset column, gives false, so absent settings read as switched off.
		iReceptionServerValidation = pConfiguration.getValue("RECEPTIONSERVERVALIDATION") == ColumnDescription.DanConfractionBit.ACTIVATED;
		iReceptionSslOption = pConfiguration.getValue("RECEPTIONSSLOPTION") == ColumnDescription.DanConfractionBit.ACTIVATED;
		// Authentication and leave-on-server use DanBoolBit.TRUE instead of DanConfractionBit;
		// comparing a column with a constant of the other type would always give false.
		iReceptionUseAuthentication = pConfiguration.getValue("RECEPTIONUSEAUTHENTICATION") == ColumnDescription.DanBoolBit.TRUE;
		iReceptionServerUsername = (String) pConfiguration.getValue("RECEPTIONSERVERUSERNAME");
		iReceptionServerPasword = (String) pConfiguration.getValue("RECEPTIONSERVERPASSWORD");
		iLeaveMessagesOnServer = pConfiguration.getValue("LEAVEMESSAGESONSERVER") == ColumnDescription.DanBoolBit.TRUE;
		iSendServerHost = (String) pConfiguration.getValue("SENDSERVERHOST");
		iSendServerPort = (Long) pConfiguration.getValue("SENDSERVERPORT");
		iSendServerType = (SendServerType) pConfiguration.getValue("SENDSERVERTYPE");
		iSendServerValidation = pConfiguration.getValue("SENDSERVERVALIDATION") == ColumnDescription.DanConfractionBit.ACTIVATED;
		iSendSslOption = pConfiguration.getValue("SENDSSLOPTION") == ColumnDescription.DanConfractionBit.ACTIVATED;
		iSendUseAuthentication = pConfiguration.getValue("SENDUSEAUTHENTICATION") == ColumnDescription.DanBoolBit.TRUE;
		iSendServerUsername = (String) pConfiguration.getValue("SENDSERVERUSERNAME");
		iSendServerPasword = (String) pConfiguration.getValue("SENDSERVERPASSWORD");
	}

	/**
	 * The id is exposed only in the text form set by convertFromBusinessObject.
	 */
	public String getTiKimMailboxConfigurationId()
	{
		return iId;
	}

	public String getReceptionServerPasword()
	{
		return iReceptionServerPasword;
	}

	/** null: der TI-Service behaelt das gespeicherte Kennwort */
	public void setReceptionServerPasword(String pPasword)
	{
		iReceptionServerPasword = pPasword;
	}

	public String getSendServerPasword()
	{
		return iSendServerPasword;
	}

	/** null: der TI-Service behaelt das gespeicherte Kennwort */
	public void setSendServerPasword(String pPasword)
	{
		iSendServerPasword = pPasword;
	}
}
