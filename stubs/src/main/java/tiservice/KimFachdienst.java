// Stand-in for KIM (mail service and client module) behind the TI-Service.
package tiservice;

import com.fasterxml.jackson.databind.JsonNode;

import dan.stammdaten.businessObjects.telematik.kim.MailboxState;
import dan.stammdaten.businessObjects.telematik.kim.MessageState;
import dan.stammdaten.businessObjects.telematik.kim.TransmissionState;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for KIM (mail service and the client module) behind the TI-Service. SendAndReceive of a
 * mailbox sends its messages to be sent (STATE TOBESENT) to the service, which holds them for each
 * recipient address; addresses must be a mailbox known to the database or in the directory. It
 * then writes the messages held for the mailbox's own address as received messages, with a
 * recipient row for each of its users, and the mailbox's state.
 */
class KimFachdienst
{
	private static final List<String> NACHRICHT = List.of("SUBJECT", "TEXTBODY", "_FROM", "_TO", "CC", "_DATE", "KIMDIENSTKENNUNG", "MESSAGEID",
			"PRIORITY", "XPRIORITY", "IMPORTANCE");
	private static final List<String> TEIL = List.of("CONTENTID", "CONTENTDISPOSITION", "CONTENTTYPE", "CONTENTLOCATION", "FILENAME",
			"ISATTACHMENT", "CONTENT");

	/** Eine Nachricht beim Dienst: ihre Kopfdaten und Teile (Spalte -> Wert) */
	private record Post(Map<String, Object> iNachricht, List<Map<String, Object>> iTeile)
	{
	}

	private final Connection iDb;
	private final Konfigurationen iKonfigurationen;
	private final KonnektorSimulation iKonnektor;
	/**
	 * Messages sent between mailboxes are held only in this in-memory map, keyed by lowercase
	 * address, so they are lost when the process ends. A KIM mail server, by contrast, stores them
	 * until the client module fetches them.
	 */
	private final HashMap<String, List<Post>> iPostfaecher = new HashMap<>();

	KimFachdienst(Connection pDb, Konfigurationen pKonfigurationen, KonnektorSimulation pKonnektor)
	{
		iDb = pDb;
		iKonfigurationen = pKonfigurationen;
		iKonnektor = pKonnektor;
	}

	private PreparedStatement sql(String pSql, Object... pWerte) throws Exception
	{
		PreparedStatement lStatement = iDb.prepareStatement(pSql);
		for (int i = 0; i < pWerte.length; i++)
		{
			lStatement.setObject(i + 1, pWerte[i]);
		}
		return lStatement;
	}

	private void ausfuehren(String pSql, Object... pWerte) throws Exception
	{
		try (PreparedStatement lStatement = sql(pSql, pWerte))
		{
			lStatement.executeUpdate();
		}
	}

	private List<Map<String, Object>> lies(String pSql, Object... pWerte) throws Exception
	{
		ArrayList<Map<String, Object>> lZeilen = new ArrayList<>();
		try (PreparedStatement lStatement = sql(pSql, pWerte); ResultSet lResult = lStatement.executeQuery())
		{
			while (lResult.next())
			{
				LinkedHashMap<String, Object> lZeile = new LinkedHashMap<>();
				for (int i = 1; i <= lResult.getMetaData().getColumnCount(); i++)
				{
					lZeile.put(lResult.getMetaData().getColumnLabel(i).toUpperCase(), lResult.getObject(i));
				}
				lZeilen.add(lZeile);
			}
		}
		return lZeilen;
	}

	/** Fuegt die Zeile ein und liefert ihre ID */
	private long einfuegen(String pTabelle, String pAlias, Map<String, Object> pWerte) throws Exception
	{
		LinkedHashMap<String, Object> lWerte = new LinkedHashMap<>(pWerte);
		lWerte.put(pAlias + "_LAST_USER", TiServiceStandIn.BENUTZER);
		lWerte.put(pAlias + "_TIMESTAMP", new java.sql.Timestamp(System.currentTimeMillis()));
		String lSql = "INSERT INTO " + pTabelle + " (" + String.join(", ", lWerte.keySet()) + ") VALUES ("
				+ String.join(", ", lWerte.keySet().stream().map(p -> "?").toList()) + ") RETURNING " + pAlias + "_ID";
		try (PreparedStatement lStatement = sql(lSql, lWerte.values().toArray()); ResultSet lResult = lStatement.executeQuery())
		{
			lResult.next();
			return lResult.getLong(1);
		}
	}

	private boolean isZustellbar(String pAdresse) throws Exception
	{
		return iKonnektor.isImVerzeichnis(pAdresse)
				|| !lies("SELECT KMBX_ID FROM TIKIMMAILBOX WHERE LOWER(LABEL) = LOWER(?) AND ISDELETED = FALSE", pAdresse).isEmpty();
	}

	/** POST /Kim/Mailbox/{mailboxId}/SendAndReceive */
	synchronized void sendAndReceive(long pMandantId, long pMailboxId) throws Exception
	{
		List<Map<String, Object>> lPostfach = lies("SELECT KMBX_MAND_ID, LABEL, KMBX_KMCF_ID FROM TIKIMMAILBOX WHERE KMBX_ID = ?", pMailboxId);
		if (lPostfach.isEmpty())
		{
			throw new TiServiceStandIn.Fehler(404, "Kein KIM-Postfach " + pMailboxId);
		}
		if (((Number) lPostfach.get(0).get("KMBX_MAND_ID")).longValue() != pMandantId)
		{
			throw new TiServiceStandIn.Fehler(403, "Das KIM-Postfach " + pMailboxId + " gehört nicht zum Mandanten " + pMandantId);
		}
		String lAdresse = (String) lPostfach.get(0).get("LABEL");
		Number lKonfigurationId = (Number) lPostfach.get(0).get("KMBX_KMCF_ID");
		ArrayList<String> lFehler = pruefeAnmeldung(lKonfigurationId == null ? null : iKonfigurationen.kim(pMandantId, lKonfigurationId.longValue()));

		HashMap<String, List<Post>> lNeu = new HashMap<>();
		List<Post> lEmpfangen = iPostfaecher.getOrDefault(lAdresse.toLowerCase(), List.of());
		int lNichtGesendet = 0;
		iDb.setAutoCommit(false);
		try
		{
			if (lFehler.isEmpty())
			{
				lNichtGesendet = senden(pMailboxId, lNeu);
				for (Post lPost : lEmpfangen)
				{
					empfangen(pMandantId, pMailboxId, lAdresse, lPost);
				}
			}
			ausfuehren("UPDATE TIKIMMAILBOX SET STATE = ?, STATEERRORMESSAGE = ?, STATEADDITIONAL = ? WHERE KMBX_ID = ?",
					(lFehler.isEmpty() ? MailboxState.IDLE : MailboxState.ERROR).getDatabaseTag(), lFehler.isEmpty() ? null : String.join("\n", lFehler),
					lNichtGesendet == 0 ? null : lNichtGesendet + " Nachricht(en) konnten nicht gesendet werden.", pMailboxId);
			iDb.commit();
		}
		catch (Exception pEx)
		{
			iDb.rollback();
			throw pEx;
		}
		finally
		{
			iDb.setAutoCommit(true);
		}
		if (lFehler.isEmpty())
		{
			iPostfaecher.remove(lAdresse.toLowerCase());
			lNeu.forEach((pAdr, pPosten) -> iPostfaecher.computeIfAbsent(pAdr, p -> new ArrayList<>()).addAll(pPosten));
		}
	}

	/** Anmeldung am Ein- und Ausgangsserver: die Angaben, die dafuer fehlen */
	private static ArrayList<String> pruefeAnmeldung(JsonNode pKonfiguration)
	{
		ArrayList<String> lFehler = new ArrayList<>();
		if (pKonfiguration == null)
		{
			lFehler.add("Das Postfach hat keine Konfiguration.");
			return lFehler;
		}
		for (String[] lServer : new String[][] { { "reception", "Eingangsserver" }, { "send", "Ausgangsserver" } })
		{
			for (String[] lAngabe : new String[][] { { "ServerHost", "Host" }, { "ServerPort", "Port" }, { "ServerUsername", "Benutzername" },
					{ "ServerPasword", "Kennwort" } })
			{
				if (pKonfiguration.path(lServer[0] + lAngabe[0]).asText("").isBlank())
				{
					lFehler.add("Anmeldung am " + lServer[1] + " nicht möglich: " + lAngabe[1] + " fehlt.");
				}
			}
		}
		return lFehler;
	}

	/** Sendet die zu sendenden Nachrichten des Postfachs; liefert die Zahl der nicht zustellbaren */
	private int senden(long pMailboxId, HashMap<String, List<Post>> pNeu) throws Exception
	{
		int lNichtGesendet = 0;
		for (Map<String, Object> lNachricht : lies("SELECT KMSG_ID, " + String.join(", ", NACHRICHT) + " FROM TIKIMMESSAGE WHERE KMSG_KMBX_ID = ? AND STATE = ?",
				pMailboxId, MessageState.TOBESENT.getDatabaseTag()))
		{
			Object lId = lNachricht.remove("KMSG_ID");
			ArrayList<String> lAdressen = new ArrayList<>();
			for (String lFeld : new String[] { "_TO", "CC" })
			{
				String lText = (String) lNachricht.get(lFeld);
				Arrays.stream(lText == null ? new String[0] : lText.split("[;,]")).map(String::trim).filter(p -> !p.isEmpty()).forEach(lAdressen::add);
			}
			ArrayList<String> lUnbekannt = new ArrayList<>();
			for (String lAdresse : lAdressen)
			{
				if (!isZustellbar(lAdresse))
				{
					lUnbekannt.add(lAdresse);
				}
			}
			String lFehler = lAdressen.isEmpty() ? "Kein Empfänger angegeben." : lUnbekannt.isEmpty() ? null
					: "Empfänger nicht im Verzeichnis: " + String.join("; ", lUnbekannt);
			if (lFehler == null)
			{
				Post lPost = new Post(lNachricht, lies("SELECT " + String.join(", ", TEIL) + " FROM TIKIMMESSAGEPART WHERE KMMP_KMSG_ID = ? ORDER BY KMMP_ID", lId));
				lAdressen.forEach(p -> pNeu.computeIfAbsent(p.toLowerCase(), q -> new ArrayList<>()).add(lPost));
			}
			else
			{
				lNichtGesendet++;
			}
			ausfuehren("UPDATE TIKIMMESSAGE SET STATE = ?, TRANSMISSIONSTATE = ?, TRANSMISSIONSTATEERRORMESSAGE = ? WHERE KMSG_ID = ?",
					(lFehler == null ? MessageState.SENT : MessageState.SENDINGFAILED).getDatabaseTag(),
					(lFehler == null ? TransmissionState.SUCCESS : TransmissionState.ERROR).getDatabaseTag(), lFehler, lId);
		}
		return lNichtGesendet;
	}

	/** Schreibt eine empfangene Nachricht ins Postfach, mit einer ungelesenen Zeile je Benutzer des Postfachs */
	private void empfangen(long pMandantId, long pMailboxId, String pAdresse, Post pPost) throws Exception
	{
		LinkedHashMap<String, Object> lNachricht = new LinkedHashMap<>(pPost.iNachricht());
		lNachricht.put("KMSG_MAND_ID", pMandantId);
		lNachricht.put("KMSG_KMBX_ID", pMailboxId);
		lNachricht.put("MAILEMPFAENGER", pAdresse);
		lNachricht.put("STATE", MessageState.RECEIVED.getDatabaseTag());
		lNachricht.put("TRANSMISSIONSTATE", TransmissionState.NONE.getDatabaseTag());
		long lId = einfuegen("TIKIMMESSAGE", "KMSG", lNachricht);
		for (Map<String, Object> lTeil : pPost.iTeile())
		{
			LinkedHashMap<String, Object> lWerte = new LinkedHashMap<>(lTeil);
			lWerte.put("KMMP_MAND_ID", pMandantId);
			lWerte.put("KMMP_KMSG_ID", lId);
			lWerte.put("ISDELETED", Boolean.FALSE);
			einfuegen("TIKIMMESSAGEPART", "KMMP", lWerte);
		}
		for (Map<String, Object> lBenutzer : lies("SELECT KMOW_ID FROM TIKIMMAILBOXOWNER WHERE KMOW_KMBX_ID = ? AND ISDELETED = FALSE", pMailboxId))
		{
			LinkedHashMap<String, Object> lWerte = new LinkedHashMap<>();
			lWerte.put("KMRP_MAND_ID", pMandantId);
			lWerte.put("KMRP_KMSG_ID", lId);
			lWerte.put("KMRP_KMOW_ID", lBenutzer.get("KMOW_ID"));
			lWerte.put("UNREAD", Boolean.TRUE);
			lWerte.put("EMPFAENGER", pAdresse);
			einfuegen("TIKIMMESSAGERECIPIENT", "KMRP", lWerte);
		}
	}
}
