// Stand-in for the TI-Service configuration store (connector and KIM mailbox configurations).
package tiservice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import dan.database.DanPersistentEnum;
import dan.stammdaten.businessObjects.telematik.kim.DirectoryServerType;
import dan.stammdaten.businessObjects.telematik.kim.ReceptionServerType;
import dan.stammdaten.businessObjects.telematik.kim.SendServerType;
import dan.stammdaten.businessObjects.telematik.konnektor.AuthenticationType;
import dan.stammdaten.businessObjects.telematik.konnektor.ServerType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the TI-Service's configuration store: keeps the connector and KIM mailbox
 * configurations it is sent in their database rows (the program reads them there). A password
 * sent as null keeps the stored one.
 */
class Konfigurationen
{
	private static final JsonNodeFactory JSON = JsonNodeFactory.instance;

	/** Ein Feld der Konfiguration: JSON-Name, Spalte, Typ (String, Long, Boolean, byte[] oder ein Enum der Spalte) */
	private record Feld(String iJson, String iSpalte, Class<?> iTyp, boolean iKennwort)
	{
		Feld(String pJson, String pSpalte, Class<?> pTyp)
		{
			this(pJson, pSpalte, pTyp, false);
		}
	}

	private record Tabelle(String iName, String iAlias, String iIdJson, List<Feld> iFelder)
	{
	}

	static final Tabelle KONNEKTOR = new Tabelle("TIKONNEKTORCONFIGURATION", "KNCF", "tiKonnektorConfigurationId", List.of(
			new Feld("host", "HOST", String.class), new Feld("port", "PORT", Long.class), new Feld("serverType", "SERVERTYPE", ServerType.class),
			new Feld("urlPrefix", "URLPREFIX", String.class), new Feld("useSsl", "USESSL", Boolean.class),
			new Feld("authentication", "AUTHENTICATION", AuthenticationType.class), new Feld("username", "USERNAME", String.class),
			new Feld("password", "PASSWORD", String.class, true), new Feld("clientCertificate", "CLIENTCERTIFICATE", byte[].class),
			new Feld("clientCertificateName", "CLIENTCERTIFICATENAME", String.class),
			new Feld("clientCertificatePassword", "CLIENTCERTIFICATEPASSWORD", String.class, true),
			new Feld("directoryServerType", "DIRECTORYSERVERTYPE", DirectoryServerType.class),
			new Feld("directoryServerPort", "DIRECTORYSERVERPORT", Long.class), new Feld("directoryBasisDn", "DIRECTORYBASISDN", String.class)));

	static final Tabelle KIM = new Tabelle("TIKIMMAILBOXCONFIGURATION", "KMCF", "tiKimMailboxConfigurationId", kimFelder());

	private static List<Feld> kimFelder()
	{
		ArrayList<Feld> lFelder = new ArrayList<>();
		for (String[] lRichtung : new String[][] { { "reception", "RECEPTION" }, { "send", "SEND" } })
		{
			String lJsonPraefix = lRichtung[0];
			String lSpaltenPraefix = lRichtung[1];
			lFelder.add(new Feld(lJsonPraefix + "ServerHost", lSpaltenPraefix + "SERVERHOST", String.class));
			lFelder.add(new Feld(lJsonPraefix + "ServerPort", lSpaltenPraefix + "SERVERPORT", Long.class));
			lFelder.add(new Feld(lJsonPraefix + "ServerType", lSpaltenPraefix + "SERVERTYPE", "SEND".equals(lSpaltenPraefix) ? SendServerType.class : ReceptionServerType.class));
			lFelder.add(new Feld(lJsonPraefix + "ServerValidation", lSpaltenPraefix + "SERVERVALIDATION", Boolean.class));
			lFelder.add(new Feld(lJsonPraefix + "SslOption", lSpaltenPraefix + "SSLOPTION", Boolean.class));
			lFelder.add(new Feld(lJsonPraefix + "UseAuthentication", lSpaltenPraefix + "USEAUTHENTICATION", Boolean.class));
			lFelder.add(new Feld(lJsonPraefix + "ServerUsername", lSpaltenPraefix + "SERVERUSERNAME", String.class));
			lFelder.add(new Feld(lJsonPraefix + "ServerPasword", lSpaltenPraefix + "SERVERPASSWORD", String.class, true));
		}
		lFelder.add(new Feld("leaveMessagesOnServer", "LEAVEMESSAGESONSERVER", Boolean.class));
		return lFelder;
	}

	private final Connection iDb;

	Konfigurationen(Connection pDb)
	{
		iDb = pDb;
	}

	private String spalten(Tabelle pTabelle)
	{
		return pTabelle.iFelder().stream().map(Feld::iSpalte).collect(Collectors.joining(", "));
	}

	/** Die Konfigurationen des Mandanten (nach ID), pId: nur die mit dieser ID */
	private ArrayNode lies(Tabelle pTabelle, long pMandantId, Long pId) throws Exception
	{
		String lAlias = pTabelle.iAlias();
		String lSql = "SELECT " + lAlias + "_ID, " + spalten(pTabelle) + " FROM " + pTabelle.iName() + " WHERE " + lAlias + "_MAND_ID = ?"
				+ (pId == null ? "" : " AND " + lAlias + "_ID = ?") + " ORDER BY " + lAlias + "_ID";
		ArrayNode lListe = JSON.arrayNode();
		try (PreparedStatement lStatement = iDb.prepareStatement(lSql))
		{
			lStatement.setLong(1, pMandantId);
			if (pId != null)
			{
				lStatement.setLong(2, pId);
			}
			try (ResultSet lResult = lStatement.executeQuery())
			{
				while (lResult.next())
				{
					ObjectNode lNode = lListe.addObject();
					long lId = lResult.getLong(1);
					if (pTabelle == KIM)
					{
						lNode.put(pTabelle.iIdJson(), Long.toString(lId));
					}
					else
					{
						lNode.put(pTabelle.iIdJson(), lId).put("mandantId", pMandantId);
					}
					int i = 2;
					for (Feld lFeld : pTabelle.iFelder())
					{
						lNode.set(lFeld.iJson(), lese(lResult, i++, lFeld.iTyp()));
					}
				}
			}
		}
		return lListe;
	}

	private static JsonNode lese(ResultSet pResult, int pIndex, Class<?> pTyp) throws Exception
	{
		Object lWert = pResult.getObject(pIndex);
		if (lWert == null)
		{
			return JSON.nullNode();
		}
		if (pTyp == byte[].class)
		{
			return JSON.textNode(Base64.getEncoder().encodeToString(pResult.getBytes(pIndex)));
		}
		if (pTyp.isEnum())
		{
			long lTag = pResult.getLong(pIndex);
			for (Object lKonstante : pTyp.getEnumConstants())
			{
				if (((DanPersistentEnum<?>) lKonstante).getDatabaseTag() == lTag)
				{
					return JSON.textNode(((Enum<?>) lKonstante).name());
				}
			}
		}
		if (pTyp == Long.class)
		{
			return JSON.numberNode(pResult.getLong(pIndex));
		}
		if (pTyp == Boolean.class)
		{
			return JSON.booleanNode(pResult.getBoolean(pIndex));
		}
		return JSON.textNode(pResult.getString(pIndex));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void setze(PreparedStatement pStatement, int pIndex, JsonNode pWert, Class<?> pTyp) throws Exception
	{
		if (pWert == null || pWert.isNull())
		{
			pStatement.setNull(pIndex, pTyp == Boolean.class ? Types.BOOLEAN : pTyp == byte[].class ? Types.BINARY
					: pTyp == String.class ? Types.VARCHAR : Types.BIGINT);
		}
		else if (pTyp == byte[].class)
		{
			pStatement.setBytes(pIndex, Base64.getDecoder().decode(pWert.asText()));
		}
		else if (pTyp.isEnum())
		{
			pStatement.setLong(pIndex, ((DanPersistentEnum<?>) Enum.valueOf((Class<Enum>) pTyp, pWert.asText())).getDatabaseTag());
		}
		else if (pTyp == Long.class)
		{
			pStatement.setLong(pIndex, pWert.asLong());
		}
		else if (pTyp == Boolean.class)
		{
			pStatement.setBoolean(pIndex, pWert.asBoolean());
		}
		else
		{
			pStatement.setString(pIndex, pWert.asText());
		}
	}

	private long einfuegen(Tabelle pTabelle, long pMandantId, JsonNode pBody) throws Exception
	{
		String lAlias = pTabelle.iAlias();
		String lZusatz = pTabelle == KIM ? ", ISDELETED" : "";
		String lSql = "INSERT INTO " + pTabelle.iName() + " (" + lAlias + "_MAND_ID, " + lAlias + "_LAST_USER, " + lAlias + "_TIMESTAMP" + lZusatz
				+ ", " + spalten(pTabelle) + ") VALUES (?, ?, date_trunc('milliseconds', LOCALTIMESTAMP)" + (pTabelle == KIM ? ", FALSE" : "")
				+ ", ?".repeat(pTabelle.iFelder().size()) + ") RETURNING " + lAlias + "_ID";
		try (PreparedStatement lStatement = iDb.prepareStatement(lSql))
		{
			lStatement.setLong(1, pMandantId);
			lStatement.setString(2, TiServiceStandIn.BENUTZER);
			int i = 3;
			for (Feld lFeld : pTabelle.iFelder())
			{
				setze(lStatement, i++, pBody.get(lFeld.iJson()), lFeld.iTyp());
			}
			try (ResultSet lResult = lStatement.executeQuery())
			{
				lResult.next();
				return lResult.getLong(1);
			}
		}
	}

	private void aendern(Tabelle pTabelle, long pId, JsonNode pBody) throws Exception
	{
		String lAlias = pTabelle.iAlias();
		// Kennwoerter, die ohne Wert kommen, bleiben wie gespeichert
		List<Feld> lFelder = pTabelle.iFelder().stream().filter(p -> !p.iKennwort() || (pBody.hasNonNull(p.iJson()))).toList();
		String lSql = "UPDATE " + pTabelle.iName() + " SET " + lAlias + "_LAST_USER = ?, " + lAlias + "_TIMESTAMP = date_trunc('milliseconds', LOCALTIMESTAMP)"
				+ lFelder.stream().map(p -> ", " + p.iSpalte() + " = ?").collect(Collectors.joining()) + " WHERE " + lAlias + "_ID = ?";
		try (PreparedStatement lStatement = iDb.prepareStatement(lSql))
		{
			lStatement.setString(1, TiServiceStandIn.BENUTZER);
			int i = 2;
			for (Feld lFeld : lFelder)
			{
				setze(lStatement, i++, pBody.get(lFeld.iJson()), lFeld.iTyp());
			}
			lStatement.setLong(i, pId);
			lStatement.executeUpdate();
		}
	}

	/** /Konnektor/Configuration/{mandantId}: GET liest, POST legt an (Antwort: ID), PUT aendert */
	JsonNode konnektor(String pMethode, long pMandantId, JsonNode pBody) throws Exception
	{
		ArrayNode lVorhanden = lies(KONNEKTOR, pMandantId, null);
		switch (pMethode)
		{
			case "GET":
				if (lVorhanden.isEmpty())
				{
					throw new TiServiceStandIn.Fehler(404, "Keine Konnektor-Konfiguration für den Mandanten " + pMandantId);
				}
				return lVorhanden.get(0);
			case "POST":
				if (!lVorhanden.isEmpty())
				{
					throw new TiServiceStandIn.Fehler(409, "Der Mandant " + pMandantId + " hat schon eine Konnektor-Konfiguration");
				}
				return JSON.numberNode(einfuegen(KONNEKTOR, pMandantId, pBody));
			case "PUT":
				if (lVorhanden.isEmpty())
				{
					throw new TiServiceStandIn.Fehler(404, "Keine Konnektor-Konfiguration für den Mandanten " + pMandantId);
				}
				long lId = lVorhanden.get(0).get(KONNEKTOR.iIdJson()).asLong();
				aendern(KONNEKTOR, lId, pBody);
				return lies(KONNEKTOR, pMandantId, lId).get(0);
			default:
				throw new TiServiceStandIn.Fehler(501, pMethode);
		}
	}

	/** Die Konnektor-Konfiguration pId (oder ohne pId die des Mandanten); 404, wenn es sie nicht gibt */
	JsonNode konnektor(long pMandantId, Long pId) throws Exception
	{
		ArrayNode lListe = lies(KONNEKTOR, pMandantId, pId);
		if (lListe.isEmpty())
		{
			throw new TiServiceStandIn.Fehler(404, "Keine Konnektor-Konfiguration " + (pId == null ? "" : pId + " ") + "für den Mandanten " + pMandantId);
		}
		return lListe.get(0);
	}

	/** /Kim/Mailbox/Configuration/{mandantId}: GET liest alle, POST legt an (Antwort: ID), PUT aendert die im Inhalt genannte */
	JsonNode kim(String pMethode, long pMandantId, JsonNode pBody) throws Exception
	{
		switch (pMethode)
		{
			case "GET":
				return lies(KIM, pMandantId, null);
			case "POST":
				return JSON.numberNode(einfuegen(KIM, pMandantId, pBody));
			case "PUT":
				long lId = pBody.path(KIM.iIdJson()).asLong();
				if (lies(KIM, pMandantId, lId).isEmpty())
				{
					throw new TiServiceStandIn.Fehler(404, "Keine KIM-Konfiguration " + lId + " für den Mandanten " + pMandantId);
				}
				aendern(KIM, lId, pBody);
				return JSON.numberNode(lId);
			default:
				throw new TiServiceStandIn.Fehler(501, pMethode);
		}
	}

	/** Die KIM-Konfiguration pId (alle Felder), null, wenn es sie nicht gibt */
	JsonNode kim(long pMandantId, long pId) throws Exception
	{
		ArrayNode lListe = lies(KIM, pMandantId, pId);
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
