package dan.util.telematik;

import com.fasterxml.jackson.databind.ObjectMapper;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.telematik.CardType;
import dan.stammdaten.businessObjects.telematik.TiCard;
import dan.stammdaten.businessObjects.telematik.TiCardTerminal;
import dan.stammdaten.businessObjects.telematik.TiCardTerminalWorkplace;
import dan.stammdaten.businessObjects.telematik.konnektor.PinStatus;
import dan.stammdaten.businessObjects.telematik.konnektor.PinStatusCheckType;
import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;
import dan.stammdaten.businessObjects.telematik.konnektor.TiKonnektorConfiguration;
import dan.util.DanUtil;
import dan.util.telematik.dto.PinStatusDto;
import dan.util.telematik.dto.TiAufrufKontextDTO;
import dan.util.telematik.dto.TiCardDTO;
import dan.util.telematik.dto.TiCardTerminalDTO;

import java.awt.Color;
import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Gleicht die Kartenterminals und Karten mit dem Konnektor ab (ueber den TI-Service) und fragt den
 * PIN-Status der SMC-B und HBA am Arbeitsplatz ab; der zuletzt gemeldete Status je Karte (ICCSN)
 * bleibt fuer die Anzeige stehen.
 */
public final class CardTerminalUpdateHandler
{
	/** Eine Anzeige, die den PIN-Status erhaelt, solange sie lebt */
	public interface PinStatusUpdatePanel
	{
		/**
		 * Called on the Swing event thread, by PinStatusUpdate.
		 */
		void doUpdatePinStatus(TiStatus pStatus);

		/**
		 * Checked on the event thread just before each update. False means the status is
		 * discarded.
		 */
		boolean isAlive();
	}

	/** Reicht einen neuen PIN-Status im Swing-Thread an die Anzeige (eine Swing-Komponente) weiter, wenn sie noch lebt, und ordnet sie neu an */
	public static class PinStatusUpdate
	{
		private final PinStatusUpdatePanel iPanel;

		/**
		 * pPanel must be a JComponent, because update casts it.
		 */
		public PinStatusUpdate(PinStatusUpdatePanel pPanel)
		{
			iPanel = pPanel;
		}

		void update(TiStatus pStatus)
		{
			// The panel is touched only on the Swing event thread, whichever thread calls update.
			SwingUtilities.invokeLater(() -> {
				if (iPanel.isAlive())
				{
					iPanel.doUpdatePinStatus(pStatus);
					((JComponent) iPanel).revalidate();
					((JComponent) iPanel).repaint();
				}
			});
		}
	}

	/**
	 * Shared by all callers, keyed by ICCSN. Entries are overwritten per card and never removed
	 * here.
	 */
	private static final ConcurrentHashMap<String, PinStatus> sPinStatus = new ConcurrentHashMap<>();

	private CardTerminalUpdateHandler()
	{
	}

	/** Die Parameter einer Anfrage im Aufrufkontext: ab Version 1.2.0.0 als Inhalt, vorher als Parameter */
	private static TelematikRestHandler.AbfrageParameter getParameter(TiAufrufKontext pKontext) throws Exception
	{
		TelematikRestHandler.AbfrageParameter lParam = new TelematikRestHandler.AbfrageParameter();
		// Without a configuration, the older parameter style is used.
		if (TelematikRestHandler.getInstsance().getConf() != null && TelematikRestHandler.getInstsance().getConf().isCurrentVerisonEqualOrGreaterThan("1.2.0.0"))
		{
			lParam.setBody(new ObjectMapper().writeValueAsString(new TiAufrufKontextDTO(pKontext, true)));
		}
		else
		{
			// Older versions take the three context values as separate request parameters.
			lParam.addParams("mandant", (String) pKontext.getValue("MANDANT"));
			lParam.addParams("clientSystem", (String) pKontext.getValue("CLIENTSYSTEM"));
			lParam.addParams("arbeitsplatz", (String) pKontext.getValue("ARBEITSPLATZ"));
		}
		return lParam;
	}

	/**
	 * Liest die Kartenterminals (mit ihren Arbeitsplaetzen) und Karten aller Aufrufkontexte der
	 * Konnektor-Konfiguration des Mandanten und ersetzt damit die gespeicherten. Ohne
	 * Konnektor-Konfiguration bleibt alles, wie es ist.
	 */
	@SuppressWarnings("unchecked")
	public static void update(DanConnection pDanConnection, Window pWindow) throws Exception
	{
		TiKonnektorConfiguration lKonnektor = TiKonnektorConfiguration.queryKonnektorConfiguration(pDanConnection);
		if (lKonnektor == null)
		{
			return;
		}
		// Keyed by terminal id and ICCSN. A terminal or card reported by several contexts is kept
		// once: the last report wins, but the first-seen position stays.
		LinkedHashMap<String, TiCardTerminalDTO> lTerminals = new LinkedHashMap<>();
		LinkedHashMap<String, TiCardDTO> lKarten = new LinkedHashMap<>();
		for (TiAufrufKontext lKontext : TiAufrufKontext.queryTiKimAufrufKontextWhereKonnektorConf(pDanConnection, lKonnektor.getId()))
		{
			TelematikRestHandler.AbfrageResult lResult = TelematikRestHandler.doAnfrage(TelematikRestHandler.GETCARDTERMINALS, getParameter(lKontext),
					pDanConnection, pWindow);
			// A null result adds nothing. If every request returns null, the stored terminals and
			// cards are still all deleted below.
			if (lResult.getResult() != null)
			{
				((List<TiCardTerminalDTO>) lResult.getResult()).forEach(p -> lTerminals.put(p.getCtId(), p));
			}
			lResult = TelematikRestHandler.doAnfrage(TelematikRestHandler.GETCARDS, getParameter(lKontext), pDanConnection, pWindow);
			if (lResult.getResult() != null)
			{
				((List<TiCardDTO>) lResult.getResult()).forEach(p -> lKarten.put(p.getIccsn(), p));
			}
		}

		ArrayList<BusinessObject> lSpeichern = new ArrayList<>();
		// Everything stored is marked for deletion and rebuilt from the reports. Nothing is
		// matched or merged.
		for (BusinessObject lAlt : TiCardTerminalWorkplace.queryTerminalWorkplaces(pDanConnection))
		{
			lAlt.setShouldBeDeleted(true);
			lSpeichern.add(lAlt);
		}
		for (BusinessObject lAlt : TiCardTerminal.queryTerminals(pDanConnection))
		{
			lAlt.setShouldBeDeleted(true);
			lSpeichern.add(lAlt);
		}
		for (BusinessObject lAlt : TiCard.queryCards(pDanConnection))
		{
			lAlt.setShouldBeDeleted(true);
			lSpeichern.add(lAlt);
		}
		for (TiCardTerminalDTO lDto : lTerminals.values())
		{
			TiCardTerminal lTerminal = new TiCardTerminal();
			lTerminal.setValue("_CTID", lDto.getCtId());
			lTerminal.setValue("PRODUCTCODE", lDto.getProductCode());
			lSpeichern.add(lTerminal);
			// Terminals without workplace ids get no workplace rows.
			if (lDto.getWorkplaceIds() != null)
			{
				for (String lArbeitsplatz : lDto.getWorkplaceIds())
				{
					TiCardTerminalWorkplace lWorkplace = new TiCardTerminalWorkplace();
					// Links to the terminal object itself, which was added to the list before its
					// workplaces.
					lWorkplace.setValue("CATW_CATL_ID", lTerminal);
					lWorkplace.setValue("ARBEITSPLATZ", lArbeitsplatz);
					lSpeichern.add(lWorkplace);
				}
			}
		}
		for (TiCardDTO lDto : lKarten.values())
		{
			TiCard lKarte = new TiCard();
			lKarte.setValue("HANDLE", lDto.getCardHandle());
			lKarte.setValue("_CTID", lDto.getCtId());
			lKarte.setValue("SLOTID", lDto.getSlotId());
			lKarte.setValue("ICCSN", lDto.getIccsn());
			lKarte.setValue("_TYPE", lDto.getCardType());
			lKarte.setValue("HOLDERNAME", lDto.getCardHolderName());
			lSpeichern.add(lKarte);
		}
		// Deletions and new rows go to a single save call.
		TransactionHandler.save(pDanConnection, lSpeichern, null);
	}

	/**
	 * Fragt den PIN-Status der SMC-B und HBA in den Terminals dieses Arbeitsplatzes ab, vorher mit
	 * pKartenAktualisieren die Terminals und Karten (update). Ohne Anzeige (bei der Anmeldung) nur
	 * fuer Aufrufkontexte, die den PIN-Status bei der Anmeldung pruefen; mit Anzeige erhaelt sie den
	 * Status.
	 */
	public static void setKonnektorStatus(boolean pKartenAktualisieren, PinStatusUpdate pUpdate) throws Exception
	{
		DanConnection lConnection = BusinessObjectUtil.getDanConnection();
		// Without a connector configuration, there is no update and no status, and pUpdate is
		// never called.
		if (TiKonnektorConfiguration.queryKonnektorConfiguration(lConnection) == null)
		{
			return;
		}
		if (pKartenAktualisieren)
		{
			update(lConnection, null);
		}
		ArrayList<TiAufrufKontext> lKontexte = TiAufrufKontext.queryTiAufrufKontext(lConnection);
		if (pUpdate == null)
		{
			// At login, only contexts set to check at login remain.
			lKontexte.removeIf(p -> p.getValue("PINSTATUSCHECK") != PinStatusCheckType.LOGIN);
		}
		// Only the first remaining context is used. With none, the status has no context and no
		// card is queried.
		TiStatus lStatus = new TiStatus(DanUtil.isEmpty(lKontexte) ? null : lKontexte.get(0));
		if (lStatus.getAufrufKontext() != null)
		{
			for (TiCardTerminalWorkplace lZuordnung : TiCardTerminalWorkplace.queryTerminalWorkplace(lConnection,
					(String) lStatus.getAufrufKontext().getValue("ARBEITSPLATZ")))
			{
				// The terminal reference may hold only its id, so it is read in full to get its
				// _CTID.
				TiCardTerminal lTerminal = (TiCardTerminal) ((TiCardTerminal) lZuordnung.getValue("CATW_CATL_ID")).readFallsSpalteNull(lConnection);
				for (TiCard lKarte : TiCard.queryCardByTerminal(lConnection, (String) lTerminal.getValue("_CTID")))
				{
					// Only card types for which lStatus keeps a status are queried. Other cards
					// are skipped.
					if (lStatus.getCardStatusByCardType((CardType) lKarte.getValue("_TYPE")) != null)
					{
						TelematikRestHandler.AbfrageParameter lParam = getParameter(lStatus.getAufrufKontext());
						lParam.addParams("cardHandle", (String) lKarte.getValue("HANDLE"));
						lParam.addParams("pinType", TiCard.getPinType(lKarte).toString());
						// One request per card, with the context parameters plus the card handle
						// and PIN type.
						TelematikRestHandler.AbfrageResult lResult = TelematikRestHandler.doAnfrage(TelematikRestHandler.GETPINSTATUS, lParam, lConnection, null);
						PinStatus lPinStatus = lResult.getResult() == null ? null : ((PinStatusDto) lResult.getResult()).getPinStatus();
						// A failed or empty answer leaves the previously cached status of this
						// card untouched.
						if (lPinStatus == null)
						{
							continue;
						}
						// Cached by ICCSN for getStatusTextByICCSN, then added to the status for
						// the panel.
						sPinStatus.put((String) lKarte.getValue("ICCSN"), lPinStatus);
						lStatus.addCardStatus(lKarte, lPinStatus);
					}
				}
			}
		}
		// Without a panel, the results only reach the cache.
		if (pUpdate != null)
		{
			pUpdate.update(lStatus);
		}
	}

	/** Der zuletzt abgefragte PIN-Status der Karte als Text */
	public static String getStatusTextByICCSN(String pIccsn)
	{
		// The null check avoids the NullPointerException that ConcurrentHashMap.get throws for a
		// null key.
		PinStatus lStatus = pIccsn == null ? null : sPinStatus.get(pIccsn);
		return lStatus == null ? "PIN-Status unbekannt" : lStatus.getGermanText();
	}

	/** Hintergrund des PIN-Status: gruen verifiziert, rot gesperrt, grau deaktiviert, sonst gelb (PIN ist einzugeben) */
	public static Color getBackroundColorPINSTATUS(PinStatus pStatus)
	{
		// pStatus must not be null, because switching on a null enum throws NullPointerException.
		switch (pStatus)
		{
			case VERIFIED:
				return new Color(0xB8E0B8);
			case BLOCKED:
				return new Color(0xF0B0B0);
			case DISABLED:
				return Color.LIGHT_GRAY;
			// Every other status, including constants added later, gets this colour.
			default:
				return new Color(0xF8E8A0);
		}
	}
}
