// Stand-in for the Lindera REST API (mobility analyses): HTTPS server on loopback for LinderaAPI, keeps what it is sent or given in memory.
package lindera;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import dan.controlling.systemproperties.SystemPropertiesHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Beantwortet die Aufrufe von LinderaAPI unter dem Pfad der Einstellung lindera.url: session, users/me,
 * patients, analysis (mit Dateien), recommendationtracking und analysis_reports/.../sistext. Benutzer
 * kommen beim Start als Argumente, Analysen (PDF), Empfehlungen und SIS-Texte ueber die gleichnamigen
 * Methoden; Patienten legt das Programm selbst an. Der Server laeuft, bis der Prozess beendet wird.
 */
public class LinderaStandIn
{
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final char[] KENNWORT = "lindera".toCharArray();

	private final SSLServerSocket iServer;
	private final String iBasis;
	private final Map<String, String> iBenutzer = new HashMap<>();
	private final Map<String, String> iSitzungen = new HashMap<>();
	private final Map<String, ObjectNode> iPatienten = new LinkedHashMap<>();
	private final Map<String, ObjectNode> iAnalysen = new LinkedHashMap<>();
	private final Map<String, Map<String, byte[]>> iDateien = new HashMap<>();
	private final Map<String, JsonNode> iSisTexte = new HashMap<>();
	private final Map<String, ArrayNode> iEmpfehlungen = new HashMap<>();
	private final String iHomeId = UUID.randomUUID().toString();

	/** Start mit der Adresse aus lindera.url; Argumente: Benutzer als email:passwort */
	public static void main(String[] pArgs) throws Exception
	{
		URI lUrl = URI.create(SystemPropertiesHandler.getInstance().getProperty("lindera.url"));
		LinderaStandIn lStandIn = new LinderaStandIn(lUrl.getPort(), lUrl.getPath());
		for (String lArg : pArgs)
		{
			lStandIn.addBenutzer(lArg.substring(0, lArg.indexOf(':')), lArg.substring(lArg.indexOf(':') + 1));
		}
		System.out.println("Lindera (Stand-in) auf https://127.0.0.1:" + lStandIn.getPort() + lStandIn.iBasis + "");
	}

	/** Startet auf pPort (0: ein freier Port) mit dem Basispfad pBasis (z.B. /api/v1) */
	public LinderaStandIn(int pPort, String pBasis) throws Exception
	{
		iBasis = pBasis.endsWith("/") ? pBasis.substring(0, pBasis.length() - 1) : pBasis;
		KeyManagerFactory lKeyManager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		lKeyManager.init(erzeugeZertifikat(), KENNWORT);
		SSLContext lSsl = SSLContext.getInstance("TLS");
		lSsl.init(lKeyManager.getKeyManagers(), null, null);
		// Listens only on the loopback address, with a self-signed certificate made by
		// erzeugeZertifikat. The public Lindera service is reached over the network, so unlike it,
		// only clients on the same machine can connect here, and they must accept a certificate
		// that default TLS trust checks reject.
		iServer = (SSLServerSocket) lSsl.getServerSocketFactory().createServerSocket(pPort, 50, InetAddress.getLoopbackAddress());
		new Thread(this::annehmen, "Lindera-Stand-in").start();
	}

	public int getPort()
	{
		return iServer.getLocalPort();
	}

	public void stop() throws IOException
	{
		iServer.close();
	}

	/** Nimmt Verbindungen an; jede beantwortet eine Anfrage (HTTP/1.1, Connection: close) */
	private void annehmen()
	{
		while (!iServer.isClosed())
		{
			try
			{
				Socket lSocket = iServer.accept();
				new Thread(() -> bediene(lSocket)).start();
			}
			catch (IOException pEx)
			{
				// geschlossen
			}
		}
	}

	/**
	 * Liest Anfragezeile, Kopfzeilen und Inhalt (Content-Length). Die Anfragezeile wird nicht als URI
	 * geprueft, denn der Patientenfilter enthaelt ein unkodiertes "%".
	 */
	private void bediene(Socket pSocket)
	{
		try (Socket lSocket = pSocket; InputStream lIn = lSocket.getInputStream(); OutputStream lOut = lSocket.getOutputStream())
		{
			String[] lAnfrage = zeile(lIn).split(" ");
			Map<String, String> lKopf = new HashMap<>();
			for (String lZeile = zeile(lIn); !lZeile.isEmpty(); lZeile = zeile(lIn))
			{
				int lIndex = lZeile.indexOf(':');
				lKopf.put(lZeile.substring(0, lIndex).trim().toLowerCase(), lZeile.substring(lIndex + 1).trim());
			}
			// Reads the body only by Content-Length. A body sent with Transfer-Encoding: chunked,
			// which HTTP/1.1 servers must accept, has no such header here, so it is read as empty.
			byte[] lInhalt = lIn.readNBytes(Integer.parseInt(lKopf.getOrDefault("content-length", "0")));
			String lZiel = lAnfrage[1];
			int lFrage = lZiel.indexOf('?');
			HttpExchange lExchange = new HttpExchange(lAnfrage[0], lFrage < 0 ? lZiel : lZiel.substring(0, lFrage),
					lFrage < 0 ? null : lZiel.substring(lFrage + 1), lKopf, lInhalt, lOut);
			if (lExchange.iPfad.startsWith(iBasis + "/"))
			{
				beantworte(lExchange);
			}
			else
			{
				antworte(lExchange, 404, fehler("Not found"));
			}
		}
		catch (Exception pEx)
		{
			System.err.println("Lindera (Stand-in): " + pEx);
		}
	}

	private static String zeile(InputStream pIn) throws IOException
	{
		ByteArrayOutputStream lZeile = new ByteArrayOutputStream();
		for (int lByte = pIn.read(); lByte >= 0 && lByte != '\n'; lByte = pIn.read())
		{
			if (lByte != '\r')
			{
				lZeile.write(lByte);
			}
		}
		return lZeile.toString(StandardCharsets.UTF_8);
	}

	/** Eine Anfrage und ihre Antwort */
	private static class HttpExchange
	{
		private final String iMethode;
		private final String iPfad;
		private final String iQuery;
		private final Map<String, String> iKopf;
		private final byte[] iInhalt;
		private final OutputStream iOut;

		HttpExchange(String pMethode, String pPfad, String pQuery, Map<String, String> pKopf, byte[] pInhalt, OutputStream pOut)
		{
			iMethode = pMethode;
			iPfad = pPfad;
			iQuery = pQuery;
			iKopf = pKopf;
			iInhalt = pInhalt;
			iOut = pOut;
		}
	}

	/** Ein selbst signiertes Zertifikat fuer 127.0.0.1 und localhost (keytool des JDK) */
	private static KeyStore erzeugeZertifikat() throws Exception
	{
		Path lDir = Files.createTempDirectory("lindera");
		Path lDatei = lDir.resolve("lindera.p12");
		try
		{
			Process lKeytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias",
					"lindera", "-keyalg", "EC", "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore",
					lDatei.toString(), "-storetype", "PKCS12", "-storepass", new String(KENNWORT), "-keypass", new String(KENNWORT))
					.redirectErrorStream(true).start();
			String lAusgabe = new String(lKeytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (lKeytool.waitFor() != 0)
			{
				throw new IllegalStateException("keytool: " + lAusgabe);
			}
			KeyStore lKeyStore = KeyStore.getInstance("PKCS12");
			try (InputStream lIn = new FileInputStream(lDatei.toFile()))
			{
				lKeyStore.load(lIn, KENNWORT);
			}
			return lKeyStore;
		}
		finally
		{
			Files.deleteIfExists(lDatei);
			Files.deleteIfExists(lDir);
		}
	}

	// ------------------------------------------------------------ gegebene Daten

	public synchronized void addBenutzer(String pEmail, String pPasswort)
	{
		iBenutzer.put(pEmail, pPasswort);
	}

	/** Eine ausgelieferte Analyse des Patienten mit ihrem PDF (auch als SIS-Dokument); liefert ihre Id */
	public synchronized String addAnalyse(String pPatientId, byte[] pPdf)
	{
		String lId = UUID.randomUUID().toString();
		ObjectNode lAnalyse = MAPPER.createObjectNode();
		lAnalyse.put("_id", lId);
		lAnalyse.put("patientID", pPatientId);
		lAnalyse.put("timestamp", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString());
		lAnalyse.put("status", "shipped");
		lAnalyse.putArray("documents").addObject().put("mimetype", "application/pdf");
		iAnalysen.put(lId, lAnalyse);
		Map<String, byte[]> lDateien = new HashMap<>();
		lDateien.put("analysis", pPdf);
		lDateien.put("sis", pPdf);
		iDateien.put(lId, lDateien);
		return lId;
	}

	/** Eine Empfehlung fuer den Patienten ({text:{de}, status, intensity:{value, unit}}) */
	public synchronized void addEmpfehlung(String pPatientId, JsonNode pEmpfehlung)
	{
		ObjectNode lEmpfehlung = ((ObjectNode) pEmpfehlung).deepCopy();
		lEmpfehlung.put("_id", UUID.randomUUID().toString());
		iEmpfehlungen.computeIfAbsent(pPatientId, pKey -> MAPPER.createArrayNode()).add(lEmpfehlung);
	}

	/** Der SIS-Text einer Analyse ({fr_sis_c1: {resource: {de}, challenge: {de}}, ...}) */
	public synchronized void setSisText(String pAnalyseId, JsonNode pSisText)
	{
		iSisTexte.put(pAnalyseId, pSisText);
	}

	/** Die Patienten, wie das Programm sie gesendet hat */
	public synchronized Map<String, ObjectNode> getPatienten()
	{
		return new LinkedHashMap<>(iPatienten);
	}

	// ------------------------------------------------------------ HTTP

	private static Map<String, String> parameter(String pQuery, char pTrenner)
	{
		Map<String, String> lWerte = new HashMap<>();
		if (pQuery != null)
		{
			for (String lTeil : pQuery.split("[" + pTrenner + "&]"))
			{
				int lIndex = lTeil.indexOf('=');
				if (lIndex > 0)
				{
					// Unlike a standard HTTP server, values are not percent-decoded: only '+'
					// becomes a space, and %XX escapes stay exactly as sent. Because of the split
					// pattern, pairs are also separated at pTrenner as well as '&'.
					lWerte.put(lTeil.substring(0, lIndex), lTeil.substring(lIndex + 1).replace('+', ' '));
				}
			}
		}
		return lWerte;
	}

	private static void antworte(HttpExchange pExchange, int pStatus, String pTyp, byte[] pInhalt) throws IOException
	{
		// Every status other than 200 gets the reason phrase "Error" instead of the standard
		// phrase for that code, such as "Not Found" for 404.
		String lKopf = "HTTP/1.1 " + pStatus + (pStatus == 200 ? " OK" : " Error") + "\r\nContent-Type: " + pTyp + "\r\nContent-Length: "
				+ pInhalt.length + "\r\nConnection: close\r\n\r\n";
		pExchange.iOut.write(lKopf.getBytes(StandardCharsets.US_ASCII));
		pExchange.iOut.write(pInhalt);
		pExchange.iOut.flush();
	}

	private static void antworte(HttpExchange pExchange, int pStatus, JsonNode pJson) throws IOException
	{
		antworte(pExchange, pStatus, "application/json", MAPPER.writeValueAsBytes(pJson));
	}

	private static ObjectNode fehler(String pText)
	{
		ObjectNode lFehler = MAPPER.createObjectNode();
		lFehler.put("message", pText);
		return lFehler;
	}

	private static ObjectNode liste(ArrayNode pDaten)
	{
		ObjectNode lListe = MAPPER.createObjectNode();
		lListe.put("total", pDaten.size());
		lListe.set("data", pDaten);
		return lListe;
	}

	private synchronized void beantworte(HttpExchange pExchange) throws IOException
	{
		try
		{
			String lPfad = pExchange.iPfad.substring(iBasis.length() + 1);
			String lMethode = pExchange.iMethode;
			byte[] lInhalt = pExchange.iInhalt;
			if (lPfad.equals("session") && lMethode.equals("POST"))
			{
				JsonNode lAnmeldung = MAPPER.readTree(lInhalt);
				String lEmail = lAnmeldung.path("email").asText();
				if (!iBenutzer.containsKey(lEmail) || !iBenutzer.get(lEmail).equals(lAnmeldung.path("password").asText()))
				{
					antworte(pExchange, 401, fehler("Unauthorized"));
					return;
				}
				String lToken = UUID.randomUUID().toString();
				iSitzungen.put(lToken, lEmail);
				antworte(pExchange, 200, MAPPER.createObjectNode().put("token", lToken));
				return;
			}
			String lBenutzer = iSitzungen.get(pExchange.iKopf.get("authorization"));
			if (lBenutzer == null)
			{
				antworte(pExchange, 401, fehler("Unauthorized"));
				return;
			}
			String[] lTeile = lPfad.split("/");
			Map<String, String> lParameter = parameter(pExchange.iQuery, ',');
			if (lPfad.equals("users/me"))
			{
				ObjectNode lDaten = MAPPER.createObjectNode().put("_id", lBenutzer).put("email", lBenutzer);
				lDaten.putObject("home").put("_id", iHomeId);
				antworte(pExchange, 200, MAPPER.createObjectNode().set("data", lDaten));
			}
			else if (lTeile[0].equals("patients") && lTeile.length == 1 && lMethode.equals("GET"))
			{
				ArrayNode lTreffer = MAPPER.createArrayNode();
				String lGeburtstag = lParameter.getOrDefault("birthday", "").replace("%", "");
				for (ObjectNode lPatient : iPatienten.values())
				{
					if (lPatient.path("firstname").asText().equals(lParameter.get("firstname"))
							&& lPatient.path("lastname").asText().equals(lParameter.get("lastname"))
							&& lPatient.path("birthday").asText().startsWith(lGeburtstag))
					{
						lTreffer.add(lPatient);
					}
				}
				antworte(pExchange, 200, liste(lTreffer));
			}
			else if (lTeile[0].equals("patients") && lTeile.length == 1 && lMethode.equals("POST"))
			{
				ObjectNode lPatient = (ObjectNode) MAPPER.readTree(lInhalt);
				lPatient.put("_id", UUID.randomUUID().toString());
				iPatienten.put(lPatient.get("_id").asText(), lPatient);
				antworte(pExchange, 200, MAPPER.createObjectNode().set("data", lPatient));
			}
			else if (lTeile[0].equals("patients") && lTeile.length == 2 && lMethode.equals("PUT") && iPatienten.containsKey(lTeile[1]))
			{
				ObjectNode lPatient = iPatienten.get(lTeile[1]);
				lPatient.setAll((ObjectNode) MAPPER.readTree(lInhalt));
				lPatient.put("_id", lTeile[1]);
				antworte(pExchange, 200, MAPPER.createObjectNode().set("data", lPatient));
			}
			else if (lTeile[0].equals("analysis") && lTeile.length == 1)
			{
				ArrayNode lTreffer = MAPPER.createArrayNode();
				for (ObjectNode lAnalyse : iAnalysen.values())
				{
					if (lAnalyse.path("patientID").asText().equals(lParameter.get("patientID")))
					{
						lTreffer.add(lAnalyse);
					}
				}
				antworte(pExchange, 200, liste(lTreffer));
			}
			else if (lTeile[0].equals("analysis") && lTeile.length == 4 && lTeile[2].equals("file") && iDateien.containsKey(lTeile[1])
					&& iDateien.get(lTeile[1]).containsKey(lTeile[3]))
			{
				antworte(pExchange, 200, "application/pdf", iDateien.get(lTeile[1]).get(lTeile[3]));
			}
			else if (lTeile[0].equals("recommendationtracking") && lTeile.length == 2)
			{
				ObjectNode lAntwort = MAPPER.createObjectNode().put("patient_id", lTeile[1]);
				lAntwort.set("recommendations", iEmpfehlungen.getOrDefault(lTeile[1], MAPPER.createArrayNode()));
				antworte(pExchange, 200, lAntwort);
			}
			else if (lTeile[0].equals("analysis_reports") && lTeile.length == 3 && lTeile[2].equals("sistext") && iSisTexte.containsKey(lTeile[1]))
			{
				antworte(pExchange, 200, iSisTexte.get(lTeile[1]));
			}
			else
			{
				antworte(pExchange, 404, fehler("Not found: " + lMethode + " " + lPfad));
			}
		}
		catch (Exception pEx)
		{
			antworte(pExchange, 500, fehler(String.valueOf(pEx)));
		}
	}
}
