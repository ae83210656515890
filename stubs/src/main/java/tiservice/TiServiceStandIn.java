// Stand-in for the TI-Service (connector, card terminals, KIM, directory): HTTPS server on loopback for TelematikRestHandler.
package tiservice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.DanConnection;
import dan.stammdaten.businessObjects.telematik.konnektor.AuthenticationType;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the TI-Service (connector, card terminals, KIM, directory): an HTTPS server on
 * loopback for the endpoints TelematikRestHandler calls. At the first start it makes a self-signed
 * certificate (kept for later starts); it registers itself in the database row TISERVICECONFIGURATION
 * (URL, certificate, signing key, version), where the program reads them; each request must carry a JWT signed with
 * that key. Start: TiServiceStandIn [connector description (JSON)], port from setting ti.port.
 */
public class TiServiceStandIn
{
	static final String VERSION = "1.2.0.0";
	static final String BENUTZER = "TISERVICE";
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final char[] KENNWORT = "tiservice".toCharArray();

	/** Ein Fehler, der mit HTTP-Code und Text beantwortet wird */
	static class Fehler extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
		private final int iCode;

		Fehler(int pCode, String pText)
		{
			super(pText);
			iCode = pCode;
		}
	}

	private final HttpsServer iServer;
	private final Connection iDb;
	private final String iSigningKey;
	private final KonnektorSimulation iKonnektor;
	private final Konfigurationen iKonfigurationen;
	private final KimFachdienst iKim;

	public static void main(String[] pArgs) throws Exception
	{
		// Legt fehlende Tabellen an (wie beim Start des Programms)
		DanConnection lConnection = DanConnection.getDanConnection();
		lConnection.connectOwner();
		lConnection.disconnect();
		JsonNode lKonnektor = pArgs.length > 0 ? MAPPER.readTree(new File(pArgs[0])) : JsonNodeFactory.instance.objectNode();
		TiServiceStandIn lService = start(Integer.parseInt(SystemPropertiesHandler.getInstance().getProperty("ti.port")), lKonnektor);
		System.out.println("TI-Service (Stand-in) " + VERSION + " auf https://127.0.0.1:" + lService.getPort());
	}

	/** Startet den Dienst auf pPort (0: ein freier Port) mit dem Konnektor aus pKonnektor und meldet ihn in der Datenbank an. */
	public static TiServiceStandIn start(int pPort, JsonNode pKonnektor) throws Exception
	{
		return new TiServiceStandIn(pPort, pKonnektor);
	}

	private TiServiceStandIn(int pPort, JsonNode pKonnektor) throws Exception
	{
		SystemPropertiesHandler lSettings = SystemPropertiesHandler.getInstance();
		iDb = DriverManager.getConnection(lSettings.getProperty("db.url"), lSettings.getProperty("db.user"), lSettings.getProperty("db.password"));
		KeyStore lKeyStore = erzeugeZertifikat();
		KeyManagerFactory lKeyManager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		lKeyManager.init(lKeyStore, KENNWORT);
		SSLContext lSsl = SSLContext.getInstance("TLS");
		lSsl.init(lKeyManager.getKeyManagers(), null, null);
		iServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
		iServer.setHttpsConfigurator(new HttpsConfigurator(lSsl));
		iServer.createContext("/api/", this::beantworte);
		iKonnektor = new KonnektorSimulation(pKonnektor);
		iKonfigurationen = new Konfigurationen(iDb);
		iKim = new KimFachdienst(iDb, iKonfigurationen, iKonnektor);
		iServer.start();
		iSigningKey = anmelden("https://127.0.0.1:" + getPort(), lKeyStore.getCertificate("ti").getEncoded());
	}

	public int getPort()
	{
		return iServer.getAddress().getPort();
	}

	public void stop() throws Exception
	{
		iServer.stop(0);
		iDb.close();
	}

	/** Ein selbst signiertes Zertifikat fuer 127.0.0.1 und localhost (keytool des JDK); es bleibt in target/tiservice.p12 fuer die naechsten Starts */
	private static KeyStore erzeugeZertifikat() throws Exception
	{
		Path lDatei = Paths.get("target", "tiservice.p12");
		if (!Files.exists(lDatei))
		{
			Files.createDirectories(lDatei.getParent());
			Process lKeytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "ti",
					"-keyalg", "EC", "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", lDatei.toString(),
					"-storetype", "PKCS12", "-storepass", new String(KENNWORT), "-keypass", new String(KENNWORT)).redirectErrorStream(true).start();
			String lAusgabe = new String(lKeytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (lKeytool.waitFor() != 0)
			{
				throw new IllegalStateException("keytool: " + lAusgabe);
			}
		}
		KeyStore lKeyStore = KeyStore.getInstance("PKCS12");
		try (InputStream lIn = new FileInputStream(lDatei.toFile()))
		{
			lKeyStore.load(lIn, KENNWORT);
		}
		return lKeyStore;
	}

	/** Traegt URL, Zertifikat, Signaturschluessel (einen vorhandenen behaelt er) und Version ein; liefert den Schluessel */
	private String anmelden(String pUrl, byte[] pZertifikat) throws Exception
	{
		Long lId = null;
		String lSchluessel = null;
		try (PreparedStatement lStatement = iDb.prepareStatement("SELECT TISC_ID, SIGNINGKEY FROM TISERVICECONFIGURATION ORDER BY TISC_ID");
				ResultSet lResult = lStatement.executeQuery())
		{
			if (lResult.next())
			{
				lId = lResult.getLong(1);
				lSchluessel = lResult.getString(2);
			}
		}
		if (lSchluessel == null)
		{
			byte[] lZufall = new byte[32];
			new SecureRandom().nextBytes(lZufall);
			lSchluessel = Base64.getUrlEncoder().withoutPadding().encodeToString(lZufall);
		}
		String lSql = lId == null
				? "INSERT INTO TISERVICECONFIGURATION (TISERVICEURL, CERTIFICATE, SIGNINGKEY, VERSION, TISC_LAST_USER, TISC_TIMESTAMP, SERVICEID) VALUES (?, ?, ?, ?, ?, date_trunc('milliseconds', LOCALTIMESTAMP), ?)"
				: "UPDATE TISERVICECONFIGURATION SET TISERVICEURL = ?, CERTIFICATE = ?, SIGNINGKEY = ?, VERSION = ?, TISC_LAST_USER = ?, TISC_TIMESTAMP = date_trunc('milliseconds', LOCALTIMESTAMP) WHERE TISC_ID = ?";
		try (PreparedStatement lStatement = iDb.prepareStatement(lSql))
		{
			lStatement.setString(1, pUrl);
			lStatement.setBytes(2, pZertifikat);
			lStatement.setString(3, lSchluessel);
			lStatement.setString(4, VERSION);
			lStatement.setString(5, BENUTZER);
			if (lId == null)
			{
				lStatement.setString(6, UUID.randomUUID().toString());
			}
			else
			{
				lStatement.setLong(6, lId);
			}
			lStatement.executeUpdate();
		}
		return lSchluessel;
	}

	private void beantworte(HttpExchange pExchange)
	{
		int lCode = 200;
		Object lAntwort;
		try
		{
			String lAuth = pExchange.getRequestHeaders().getFirst("Authorization");
			Claims lClaims;
			try
			{
				lClaims = Jwts.parserBuilder().setSigningKey(new SecretKeySpec(iSigningKey.getBytes(StandardCharsets.US_ASCII), "HmacSHA256")).build()
						.parseClaimsJws(lAuth.substring("Bearer ".length())).getBody();
			}
			catch (Exception pEx)
			{
				throw new Fehler(401, "Token ungültig: " + pEx.getMessage());
			}
			byte[] lInhalt = pExchange.getRequestBody().readAllBytes();
			lAntwort = antworte(pExchange.getRequestMethod(), pExchange.getRequestURI().getRawPath().substring("/api".length()),
					parameter(pExchange.getRequestURI().getRawQuery()), lInhalt.length == 0 ? null : MAPPER.readTree(lInhalt),
					((Number) lClaims.get("mandantId")).longValue());
		}
		catch (Fehler pEx)
		{
			lCode = pEx.iCode;
			lAntwort = pEx.getMessage();
		}
		catch (Exception pEx)
		{
			lCode = 500;
			lAntwort = pEx.toString();
		}
		try
		{
			byte[] lBytes = lCode == 200 ? MAPPER.writeValueAsBytes(lAntwort) : String.valueOf(lAntwort).getBytes(StandardCharsets.UTF_8);
			pExchange.getResponseHeaders().set("Content-Type", lCode == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
			pExchange.sendResponseHeaders(lCode, lBytes.length);
			pExchange.getResponseBody().write(lBytes);
		}
		catch (Exception pEx)
		{
			pEx.printStackTrace();
		}
		finally
		{
			pExchange.close();
		}
	}

	private static Map<String, String> parameter(String pQuery)
	{
		HashMap<String, String> lParameter = new HashMap<>();
		if (pQuery != null)
		{
			for (String lPaar : pQuery.split("&"))
			{
				int lGleich = lPaar.indexOf('=');
				lParameter.put(URLDecoder.decode(lPaar.substring(0, lGleich), StandardCharsets.UTF_8),
						URLDecoder.decode(lPaar.substring(lGleich + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
			}
		}
		return lParameter;
	}

	private Object antworte(String pMethode, String pPfad, Map<String, String> pParameter, JsonNode pInhalt, long pMandantId) throws Exception
	{
		String[] lTeile = pPfad.split("/");
		if (pPfad.equals("/Startup/Ping"))
		{
			return VERSION;
		}
		if (pPfad.startsWith("/Konnektor/Configuration/") || pPfad.startsWith("/Kim/Mailbox/Configuration/"))
		{
			if (Long.parseLong(lTeile[lTeile.length - 1]) != pMandantId)
			{
				throw new Fehler(403, "Der Mandant des Tokens ist nicht der Mandant der Anfrage");
			}
			return pPfad.startsWith("/Kim") ? iKonfigurationen.kim(pMethode, pMandantId, pInhalt) : iKonfigurationen.konnektor(pMethode, pMandantId, pInhalt);
		}
		if (pPfad.startsWith("/Kim/Mailbox/") && pPfad.endsWith("/SendAndReceive"))
		{
			iKim.sendAndReceive(pMandantId, Long.parseLong(lTeile[3]));
			return "OK";
		}
		// Ab Version 1.2.0.0 heissen die Konnektor- und Verzeichnisanfragen ...ForKonnektor
		String lAnfrage = pPfad.endsWith("ForKonnektor") ? pPfad.substring(0, pPfad.length() - "ForKonnektor".length()) : pPfad;
		String lKonfigurationId = pInhalt != null && pInhalt.hasNonNull("konnektorConfigurationId") ? pInhalt.get("konnektorConfigurationId").asText()
				: pParameter.get("konnektorConfigurationId");
		JsonNode lKonnektor = iKonfigurationen.konnektor(pMandantId, lKonfigurationId == null ? null : Long.valueOf(lKonfigurationId));
		if (lAnfrage.startsWith("/Directory/Query/"))
		{
			HashMap<String, String> lSuche = new HashMap<>(pParameter);
			if (lAnfrage.endsWith("/Name"))
			{
				lSuche.remove("email");
				lSuche.remove("organisation");
			}
			return iKonnektor.queryDirectory(lSuche);
		}
		if (lAnfrage.equals("/Konnektor/GetServices"))
		{
			return iKonnektor.getServices(lKonnektor.path("host").asText(), lKonnektor.path("port").isNull() ? null : lKonnektor.path("port").asLong(),
					lKonnektor.path("urlPrefix").asText(null), lKonnektor.path("useSsl").asBoolean(),
					!AuthenticationType.NONE.name().equals(lKonnektor.path("authentication").asText(AuthenticationType.NONE.name())));
		}
		// Aufrufkontext: ab Version 1.2.0.0 im Inhalt, vorher als Parameter
		String lArbeitsplatz = pInhalt != null && pInhalt.hasNonNull("arbeitsplatz") ? pInhalt.get("arbeitsplatz").asText() : pParameter.get("arbeitsplatz");
		if (lArbeitsplatz == null)
		{
			throw new Fehler(400, "Kein Aufrufkontext (Arbeitsplatz) angegeben");
		}
		switch (lAnfrage)
		{
			case "/Konnektor/GetCardTerminals":
				return iKonnektor.getCardTerminals(lArbeitsplatz);
			case "/Konnektor/GetCards":
				return iKonnektor.getCards(lArbeitsplatz);
			case "/Konnektor/PinStatus1":
				return iKonnektor.getPinStatus(lArbeitsplatz, pParameter.get("cardHandle"), pParameter.get("pinType"));
			case "/Konnektor/VerifyPin1":
				return iKonnektor.verifyPin(lArbeitsplatz, pParameter.get("cardHandle"), pParameter.get("pinType"));
			case "/Konnektor/ChangePin1":
				return iKonnektor.changePin(lArbeitsplatz, pParameter.get("cardHandle"), pParameter.get("pinType"));
			case "/Konnektor/GetResourceInformation":
				return iKonnektor.getResourceInformation();
			default:
				throw new Fehler(404, "Unbekannte Anfrage " + pMethode + " " + pPfad);
		}
	}
}
