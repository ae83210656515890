// Stand-in for the connector, card terminals and directory (VZD) behind the TI-Service.
package tiservice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import dan.util.DanNetwork;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the connector, its card terminals and the directory service (VZD) behind the
 * TI-Service: holds the terminals, cards, services and directory entries of a description file
 * and answers from them. The PINs a user would type at a terminal are the terminal's "eingaben",
 * used up in order.
 */
class KonnektorSimulation
{
	private static final JsonNodeFactory JSON = JsonNodeFactory.instance;
	private static final int MAX_VERSUCHE = 3;

	private final JsonNode iBeschreibung;
	private final List<Terminal> iTerminals = new ArrayList<>();
	private final List<Karte> iKarten = new ArrayList<>();

	private static class Terminal
	{
		String iCtId;
		String iProductCode;
		List<String> iArbeitsplaetze = new ArrayList<>();
		ArrayDeque<String> iEingaben = new ArrayDeque<>();
	}

	private static class Karte
	{
		String iHandle;
		String iTyp;
		String iCtId;
		String iSlot;
		String iIccsn;
		String iInhaber;
		String iPin;
		String iStatus;
		int iVersuche;
	}

	KonnektorSimulation(JsonNode pBeschreibung)
	{
		iBeschreibung = pBeschreibung;
		for (JsonNode lNode : pBeschreibung.path("terminals"))
		{
			Terminal lTerminal = new Terminal();
			lTerminal.iCtId = lNode.path("ctId").asText();
			lTerminal.iProductCode = lNode.path("productCode").asText(null);
			// "localhost" ist dieser Rechner: das Programm meldet ihn mit seinem Namen
			lNode.path("arbeitsplaetze").forEach(p -> lTerminal.iArbeitsplaetze.add("localhost".equals(p.asText()) ? DanNetwork.getHostName() : p.asText()));
			lNode.path("eingaben").forEach(p -> lTerminal.iEingaben.add(p.asText()));
			iTerminals.add(lTerminal);
		}
		for (JsonNode lNode : pBeschreibung.path("karten"))
		{
			Karte lKarte = new Karte();
			lKarte.iHandle = lNode.path("handle").asText();
			lKarte.iTyp = lNode.path("typ").asText();
			lKarte.iCtId = lNode.path("ctId").asText();
			lKarte.iSlot = lNode.path("slot").asText(null);
			lKarte.iIccsn = lNode.path("iccsn").asText();
			lKarte.iInhaber = lNode.path("inhaber").asText(null);
			lKarte.iPin = lNode.path("pin").asText();
			lKarte.iStatus = lNode.path("status").asText("VERIFIABLE");
			lKarte.iVersuche = lNode.path("versuche").asInt(MAX_VERSUCHE);
			iKarten.add(lKarte);
		}
	}

	private List<Terminal> terminalsAm(String pArbeitsplatz)
	{
		return iTerminals.stream().filter(p -> p.iArbeitsplaetze.contains(pArbeitsplatz)).toList();
	}

	private List<Karte> kartenAm(String pArbeitsplatz)
	{
		List<String> lCtIds = terminalsAm(pArbeitsplatz).stream().map(p -> p.iCtId).toList();
		return iKarten.stream().filter(p -> lCtIds.contains(p.iCtId)).toList();
	}

	/** GetCardTerminals: die Terminals, die dem Arbeitsplatz des Aufrufkontexts zugeordnet sind */
	synchronized ArrayNode getCardTerminals(String pArbeitsplatz)
	{
		ArrayNode lList = JSON.arrayNode();
		for (Terminal lTerminal : terminalsAm(pArbeitsplatz))
		{
			ObjectNode lNode = lList.addObject().put("ctId", lTerminal.iCtId).put("productCode", lTerminal.iProductCode);
			lTerminal.iArbeitsplaetze.forEach(lNode.putArray("workplaceIds")::add);
		}
		return lList;
	}

	/** GetCards: die Karten in diesen Terminals */
	synchronized ArrayNode getCards(String pArbeitsplatz)
	{
		ArrayNode lList = JSON.arrayNode();
		for (Karte lKarte : kartenAm(pArbeitsplatz))
		{
			lList.addObject().put("cardHandle", lKarte.iHandle).put("cardType", lKarte.iTyp).put("ctId", lKarte.iCtId).put("slotId", lKarte.iSlot)
					.put("iccsn", lKarte.iIccsn).put("cardHolderName", lKarte.iInhaber);
		}
		return lList;
	}

	private Karte karte(String pArbeitsplatz, String pHandle, String pPinTyp)
	{
		Karte lKarte = kartenAm(pArbeitsplatz).stream().filter(p -> p.iHandle.equals(pHandle)).findFirst()
				.orElseThrow(() -> new TiServiceStandIn.Fehler(404, "Karte " + pHandle + " steckt in keinem Terminal des Arbeitsplatzes " + pArbeitsplatz));
		// PIN.SMC (2) gehoert zu SMC-B und SMC-KT, PIN.CH (1) zu HBA und eGK
		String lErwartet = lKarte.iTyp.startsWith("SMC") ? "2" : "1";
		if (!lErwartet.equals(pPinTyp))
		{
			throw new TiServiceStandIn.Fehler(400, "PIN-Typ " + pPinTyp + " passt nicht zur Karte " + pHandle + " (" + lKarte.iTyp + ")");
		}
		return lKarte;
	}

	/** GetPinStatus */
	synchronized ObjectNode getPinStatus(String pArbeitsplatz, String pHandle, String pPinTyp)
	{
		Karte lKarte = karte(pArbeitsplatz, pHandle, pPinTyp);
		return JSON.objectNode().put("pinStatus", lKarte.iStatus).put("leftTries", lKarte.iVersuche);
	}

	private String eingabe(Karte pKarte)
	{
		Terminal lTerminal = iTerminals.stream().filter(p -> p.iCtId.equals(pKarte.iCtId)).findFirst().orElseThrow();
		// Each request takes the next PIN queued for the card's terminal. With none left, it fails
		// at once with 503, unlike a real card terminal, which waits for the user to type a PIN
		// and gives up only after a timeout.
		if (lTerminal.iEingaben.isEmpty())
		{
			throw new TiServiceStandIn.Fehler(503, "Zeitüberschreitung: am Kartenterminal " + lTerminal.iCtId + " wurde keine PIN eingegeben");
		}
		return lTerminal.iEingaben.poll();
	}

	/** Prueft eine am Terminal eingegebene PIN; falsche PINs zaehlen die Versuche herunter bis zur Sperre. */
	private ObjectNode pruefe(Karte pKarte, String pEingabe)
	{
		if ("BLOCKED".equals(pKarte.iStatus))
		{
			return JSON.objectNode().put("pinResult", "WASBLOCKED").put("leftTries", 0);
		}
		if (pKarte.iPin.equals(pEingabe))
		{
			pKarte.iVersuche = MAX_VERSUCHE;
			return JSON.objectNode().put("pinResult", "OK").put("leftTries", pKarte.iVersuche);
		}
		pKarte.iVersuche--;
		if (pKarte.iVersuche <= 0)
		{
			pKarte.iVersuche = 0;
			pKarte.iStatus = "BLOCKED";
			return JSON.objectNode().put("pinResult", "NOWBLOCKED").put("leftTries", 0);
		}
		return JSON.objectNode().put("pinResult", "REJECTED").put("leftTries", pKarte.iVersuche);
	}

	/** VerifyPin: die naechste Eingabe am Terminal der Karte */
	synchronized ObjectNode verifyPin(String pArbeitsplatz, String pHandle, String pPinTyp)
	{
		Karte lKarte = karte(pArbeitsplatz, pHandle, pPinTyp);
		ObjectNode lErgebnis = pruefe(lKarte, eingabe(lKarte));
		if ("OK".equals(lErgebnis.get("pinResult").asText()))
		{
			lKarte.iStatus = "VERIFIED";
		}
		return lErgebnis;
	}

	/** ChangePin: alte PIN, dann neue PIN am Terminal der Karte */
	synchronized ObjectNode changePin(String pArbeitsplatz, String pHandle, String pPinTyp)
	{
		Karte lKarte = karte(pArbeitsplatz, pHandle, pPinTyp);
		ObjectNode lErgebnis = pruefe(lKarte, eingabe(lKarte));
		if ("OK".equals(lErgebnis.get("pinResult").asText()))
		{
			lKarte.iPin = eingabe(lKarte);
			lKarte.iStatus = "VERIFIABLE";
		}
		return lErgebnis;
	}

	/** GetResourceInformation: der Zustand der VPN-Verbindungen */
	ObjectNode getResourceInformation()
	{
		JsonNode lStatus = iBeschreibung.path("status");
		return JSON.objectNode().put("vpnTiStatus", lStatus.path("vpnTi").asText(null)).put("vpnSisStatus", lStatus.path("vpnSis").asText(null));
	}

	/** GetServices: Produktdaten und Dienste, mit Endpunkten an Host, Port und Praefix der Konnektor-Konfiguration */
	ObjectNode getServices(String pHost, Long pPort, String pPrefix, boolean pTls, boolean pClientAuth)
	{
		JsonNode lProdukt = iBeschreibung.path("produkt");
		ObjectNode lAntwort = JSON.objectNode().put("tlsMandatory", pTls).put("clientAuthenticationMandatory", pClientAuth);
		ObjectNode lInfo = lAntwort.putObject("productInformation").put("informationDate", lProdukt.path("datum").asText(null));
		lInfo.putObject("productTypeInformation").put("productTypeVersion", lProdukt.path("version").asText(null));
		lInfo.putObject("productMiscellaneous").put("productName", lProdukt.path("name").asText(null)).put("productVendorName",
				lProdukt.path("hersteller").asText(null));
		String lBasis = pHost + (pPort == null ? "" : ":" + pPort) + (pPrefix == null ? "" : pPrefix) + "/ws/";
		ArrayNode lDienste = lAntwort.putArray("serviceInformation");
		for (JsonNode lDienst : iBeschreibung.path("dienste"))
		{
			String lName = lDienst.path("name").asText();
			ObjectNode lVersion = lDienste.addObject().put("name", lName).put("abstract", lDienst.path("beschreibung").asText(null)).putArray("versions")
					.addObject().put("versionName", lDienst.path("version").asText(null)).put("targetNamespace", lDienst.path("namespace").asText(null));
			lVersion.putObject("endpoint").put("location", "http://" + lBasis + lName);
			lVersion.putObject("endpointTls").put("location", "https://" + lBasis + lName);
		}
		return lAntwort;
	}

	/** Ob pAdresse im Verzeichnis steht */
	boolean isImVerzeichnis(String pAdresse)
	{
		for (JsonNode lEintrag : iBeschreibung.path("verzeichnis"))
		{
			for (JsonNode lMail : lEintrag.path("emails"))
			{
				if (lMail.asText().equalsIgnoreCase(pAdresse))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Suche im Verzeichnis: email und organisation als Teiltext, lastName/firstName als Anfang,
	 * jeweils ohne Gross-/Kleinschreibung. Mehr Treffer als sizeLimit: Fehler wie beim LDAP-Server.
	 */
	ArrayNode queryDirectory(Map<String, String> pParameter)
	{
		ArrayList<Predicate<JsonNode>> lBedingungen = new ArrayList<>();
		if (pParameter.containsKey("email"))
		{
			String lSuche = pParameter.get("email").toLowerCase();
			lBedingungen.add(p -> {
				for (JsonNode lMail : p.path("emails"))
				{
					if (lMail.asText().toLowerCase().contains(lSuche))
					{
						return true;
					}
				}
				return false;
			});
		}
		if (pParameter.containsKey("organisation"))
		{
			String lSuche = pParameter.get("organisation").toLowerCase();
			lBedingungen.add(p -> p.path("felder").path("organization").asText("").toLowerCase().contains(lSuche));
		}
		for (String[] lFeld : new String[][] { { "lastName", "nachname" }, { "firstName", "vorname" } })
		{
			if (pParameter.containsKey(lFeld[0]))
			{
				String lSuche = pParameter.get(lFeld[0]).toLowerCase();
				lBedingungen.add(p -> p.path(lFeld[1]).asText("").toLowerCase().startsWith(lSuche));
			}
		}
		if (lBedingungen.isEmpty())
		{
			throw new TiServiceStandIn.Fehler(400, "Kein Suchbegriff angegeben");
		}
		ArrayNode lTreffer = JSON.arrayNode();
		for (JsonNode lEintrag : iBeschreibung.path("verzeichnis"))
		{
			if (lBedingungen.stream().allMatch(p -> p.test(lEintrag)))
			{
				ObjectNode lKontakt = lTreffer.addObject().put("firstName", lEintrag.path("vorname").asText(null))
						.put("lastName", lEintrag.path("nachname").asText(null)).put("cn", lEintrag.path("cn").asText(null));
				lKontakt.set("emails", lEintrag.path("emails").deepCopy());
				ObjectNode lFelder = lKontakt.putObject("additionalFields");
				for (Iterator<Map.Entry<String, JsonNode>> i = lEintrag.path("felder").fields(); i.hasNext();)
				{
					Map.Entry<String, JsonNode> lFeld = i.next();
					lFelder.put(lFeld.getKey(), lFeld.getValue().asText());
				}
			}
		}
		int lLimit = pParameter.containsKey("sizeLimit") ? Integer.parseInt(pParameter.get("sizeLimit")) : Integer.MAX_VALUE;
		if (lTreffer.size() > lLimit)
		{
			throw new TiServiceStandIn.Fehler(400, "Error accessing ldap: Size Limit Exceeded");
		}
		return lTreffer;
	}
}
