package dan.util.telematik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.telematik.CardType;
import dan.stammdaten.businessObjects.telematik.TiCard;
import dan.stammdaten.businessObjects.telematik.TiServiceConfiguration;
import dan.stammdaten.businessObjects.telematik.kim.MessageState;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailbox;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailboxConfiguration;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailboxOwner;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessage;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessagePart;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessageRecipient;
import dan.stammdaten.businessObjects.telematik.konnektor.PinResult;
import dan.stammdaten.businessObjects.telematik.konnektor.PinStatus;
import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;
import dan.stammdaten.businessObjects.telematik.konnektor.TiKonnektorConfiguration;
import dan.test.DanTestDatabase;
import dan.util.DanByteArray;
import dan.util.DanNetwork;
import dan.util.DanUtil;
import dan.util.telematik.TelematikRestHandler.AbfrageParameter;
import dan.util.telematik.TelematikRestHandler.AbfrageResult;
import dan.util.telematik.dto.ContactDto;
import dan.util.telematik.dto.KonnektorServiceDto;
import dan.util.telematik.dto.PinResultDto;
import dan.util.telematik.dto.TiAufrufKontextDTO;
import dan.util.telematik.dto.TiKonnektorConfigurationDTO;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import tiservice.TiServiceStandIn;

/** Die Anfragen des Programms an den TI-Service (Stand-in): Konfigurationen, Karten, PIN, Verzeichnis, KIM */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TelematikRestHandlerTest
{
	private static DanConnection sCon;
	private static TiServiceStandIn sService;

	@BeforeAll
	static void starten() throws Exception
	{
		DanTestDatabase.connect();
		sCon = DanConnection.getDanConnection();
		sCon.connect("ADMIN", "ADMIN");
		String lHost = DanNetwork.getHostName();
		sService = TiServiceStandIn.start(0, new ObjectMapper().readTree(("{'produkt':{'name':'Konnektor','hersteller':'Hersteller','version':'5.1'},"
				+ "'dienste':[{'name':'CardService','version':'8.1','namespace':'http://ws.gematik.de/conn/CardService/v8.1'}],"
				+ "'terminals':[{'ctId':'CT1','productCode':'ORGA6141','arbeitsplaetze':['" + lHost + "'],'eingaben':['9999','1234','1234','4711']}],"
				+ "'karten':[{'handle':'SMCB-1','typ':'SMCB','ctId':'CT1','slot':'1','iccsn':'80276001','inhaber':'Haus Sonnenhof','pin':'1234'},"
				+ "{'handle':'HBA-1','typ':'HBA','ctId':'CT1','slot':'2','iccsn':'80276002','inhaber':'Dr. Muster','pin':'0000','status':'TRANSPORT_PIN'}],"
				+ "'verzeichnis':[{'vorname':'Max','nachname':'Muster','emails':['max.muster@praxis.kim.telematik','praxis@praxis.kim.telematik']},"
				+ "{'vorname':'Moritz','nachname':'Mustermann','emails':['moritz@klinik.kim.telematik']}]}").replace('\'', '"')));
	}

	@AfterAll
	static void beenden() throws Exception
	{
		sService.stop();
	}

	private static AbfrageResult anfrage(TelematikRestHandler.Abfrage pAbfrage, AbfrageParameter pParam) throws Exception
	{
		return TelematikRestHandler.doAnfrage(pAbfrage, pParam, sCon, null);
	}

	private static AbfrageParameter mandant()
	{
		return new AbfrageParameter().addParams("mandantId", sCon.getCurrentMandant());
	}

	@Test
	@Order(1)
	void tiServiceAngemeldetUndPing() throws Exception
	{
		TiServiceConfiguration lConf = TiServiceConfiguration.queryTiServiceConfiguration();
		assertEquals("https://127.0.0.1:" + sService.getPort(), lConf.getURL());
		assertTrue(lConf.isCurrentVerisonEqualOrGreaterThan("1.2.0.0"));
		assertTrue(anfrage(TelematikRestHandler.GETTIRESTSERVCIEPING, new AbfrageParameter()).isResultOK());
	}

	@Test
	@Order(2)
	void konnektorPostDannPutBehaeltKennwortUndListetDienste() throws Exception
	{
		AbfrageResult lPost = anfrage(TelematikRestHandler.POSTKONNEKTORCONFIG, mandant().setBody("{\"host\":\"konnektor\",\"port\":443,\"useSsl\":true,"
				+ "\"authentication\":\"USERNAMEANDPASSWORD\",\"username\":\"heim\",\"password\":\"geheim\",\"serverType\":\"SOAPGEMATIK404\"}"));
		TiKonnektorConfiguration lConf = TiKonnektorConfiguration.queryKonnektorConfiguration(sCon);
		assertEquals(lPost.getResultLong(), lConf.getId());
		// POST legt nur einmal an
		assertThrows(TIServiceRestException.class, () -> anfrage(TelematikRestHandler.POSTKONNEKTORCONFIG, mandant().setBody("{\"host\":\"x\"}")));

		lConf.setValue("HOST", "konnektor.heim");
		TiKonnektorConfigurationDTO lDto = new TiKonnektorConfigurationDTO(lConf);
		lDto.setPassword(null);
		anfrage(TelematikRestHandler.PUTKONNEKTORCONFIG, mandant().setBody(new ObjectMapper().writeValueAsString(lDto)));
		TiKonnektorConfigurationDTO lGelesen = (TiKonnektorConfigurationDTO) anfrage(TelematikRestHandler.GETKONNEKTORCONFIG, mandant()).getResult();
		assertEquals("geheim", lGelesen.getPassword());
		assertEquals("konnektor.heim", TiKonnektorConfiguration.queryKonnektorConfiguration(sCon).getValue("HOST"));

		KonnektorServiceDto lDienste = (KonnektorServiceDto) anfrage(TelematikRestHandler.GETSERVICES,
				new AbfrageParameter().addParams("konnektorConfigurationId", lConf).addParams("timeout", "00:01:00")).getResult();
		assertEquals("Konnektor", lDienste.getProductInformation().getProductMiscellaneous().getProductName());
		assertTrue(lDienste.isTlsMandatory());
		assertEquals("https://konnektor.heim:443/ws/CardService", lDienste.getServiceInformation().get(0).getVersions().get(0).getEndpointTls().getLocation());
	}

	private static TiAufrufKontext kontext() throws Exception
	{
		ArrayList<TiAufrufKontext> lKontexte = TiAufrufKontext.queryTiAufrufKontext(sCon);
		if (!lKontexte.isEmpty())
		{
			return lKontexte.get(0);
		}
		TiAufrufKontext lKontext = new TiAufrufKontext();
		lKontext.setValue("MANDANT", "Mandant1");
		lKontext.setValue("CLIENTSYSTEM", "DAN");
		lKontext.setValue("ARBEITSPLATZ", DanNetwork.getHostName());
		lKontext.setValue("ICCSN", "80276001");
		lKontext.setValue(TiAufrufKontext.KCTX_KNCF_ID, TiKonnektorConfiguration.queryKonnektorConfiguration(sCon));
		TransactionHandler.save(lKontext);
		return lKontext;
	}

	private static PinResultDto pin(TelematikRestHandler.Abfrage pAbfrage, String pHandle, String pPinTyp) throws Exception
	{
		AbfrageParameter lParam = new AbfrageParameter().setBody(new ObjectMapper().writeValueAsString(new TiAufrufKontextDTO(kontext(), true)));
		lParam.addParams("cardHandle", pHandle).addParams("pinType", pPinTyp);
		return (PinResultDto) anfrage(pAbfrage, lParam).getResult();
	}

	@Test
	@Order(3)
	void kartenDesAufrufkontextsUndPinStatus() throws Exception
	{
		kontext();
		CardTerminalUpdateHandler.update(sCon, null);
		ArrayList<TiCard> lKarten = TiCard.queryCardByTerminal(sCon, "CT1");
		assertEquals(2, lKarten.size());
		assertEquals(1, TiAufrufKontext.queryTiAufrufKontextByCardType(CardType.SMCB, sCon, true).size());

		CountDownLatch lFertig = new CountDownLatch(1);
		AtomicReference<TiStatus> lStatus = new AtomicReference<>();
		CardTerminalUpdateHandler.setKonnektorStatus(false, new CardTerminalUpdateHandler.PinStatusUpdate(new CardTerminalUpdateHandler.PinStatusUpdatePanel()
		{
			@Override
			public void doUpdatePinStatus(TiStatus pStatus)
			{
				lStatus.set(pStatus);
				lFertig.countDown();
			}

			@Override
			public boolean isAlive()
			{
				return true;
			}
		}));
		assertTrue(lFertig.await(10, TimeUnit.SECONDS));
		assertEquals(PinStatus.VERIFIABLE, lStatus.get().getCardStatusByCardType(CardType.SMCB).values().iterator().next());
		assertEquals(PinStatus.TRANSPORT_PIN, lStatus.get().getCardStatusByCardType(CardType.HBA).values().iterator().next());
		assertEquals("Transport-PIN", CardTerminalUpdateHandler.getStatusTextByICCSN("80276002"));
	}

	@Test
	@Order(4)
	void pinVerifizierenUndAendern() throws Exception
	{
		// Eingaben am Terminal: 9999 (falsch), 1234; dann alte 1234 und neue 4711
		PinResultDto lFalsch = pin(TelematikRestHandler.POSTVERIFYPIN, "SMCB-1", TiCard.PIN_SMC.toString());
		assertEquals(PinResult.REJECTED, lFalsch.getPinResult());
		assertEquals(2, lFalsch.getLeftTries());
		assertEquals(PinResult.OK, pin(TelematikRestHandler.POSTVERIFYPIN, "SMCB-1", TiCard.PIN_SMC.toString()).getPinResult());
		assertEquals(PinResult.OK, pin(TelematikRestHandler.PUTCHANGEPIN, "SMCB-1", TiCard.PIN_SMC.toString()).getPinResult());
		// Ohne weitere Eingabe am Terminal: Fehler; PIN.CH passt nicht zur SMC-B
		assertThrows(TIServiceRestException.class, () -> pin(TelematikRestHandler.POSTVERIFYPIN, "SMCB-1", TiCard.PIN_SMC.toString()));
		assertThrows(TIServiceRestException.class, () -> pin(TelematikRestHandler.POSTVERIFYPIN, "SMCB-1", TiCard.PIN_CH.toString()));
	}

	@SuppressWarnings("unchecked")
	@Test
	@Order(5)
	void verzeichnisNachEmailUndName() throws Exception
	{
		TiKonnektorConfiguration lConf = TiKonnektorConfiguration.queryKonnektorConfiguration(sCon);
		ArrayList<ContactDto> lTreffer = (ArrayList<ContactDto>) anfrage(TelematikRestHandler.LDAPBYEMAIL,
				new AbfrageParameter().addParams("konnektorConfigurationId", lConf).addParams("email", "praxis.kim").addParams("sizeLimit", "500")).getResult();
		assertEquals(1, lTreffer.size());
		assertEquals(2, lTreffer.get(0).getEmails().size());
		lTreffer = (ArrayList<ContactDto>) anfrage(TelematikRestHandler.LDAPBYNAME,
				new AbfrageParameter().addParams("konnektorConfigurationId", lConf).addParams("lastName", "Muster").addParams("sizeLimit", "500")).getResult();
		assertEquals(2, lTreffer.size());
		TIServiceRestException lZuViele = assertThrows(TIServiceRestException.class, () -> anfrage(TelematikRestHandler.LDAPBYNAME,
				new AbfrageParameter().addParams("konnektorConfigurationId", lConf).addParams("lastName", "M").addParams("sizeLimit", "1")));
		assertTrue(lZuViele.getMessage().contains("Size Limit Exceeded"));
	}

	private static TiKimMailbox postfach(String pAdresse) throws Exception
	{
		AbfrageResult lResult = anfrage(TelematikRestHandler.POSTKIMMAILBOXCONFIG, mandant().setBody("{\"receptionServerHost\":\"kim\",\"receptionServerPort\":995,"
				+ "\"receptionServerUsername\":\"" + pAdresse + "\",\"receptionServerPasword\":\"pw\",\"sendServerHost\":\"kim\",\"sendServerPort\":465,"
				+ "\"sendServerUsername\":\"" + pAdresse + "\",\"sendServerPasword\":\"pw\"}"));
		TiKimMailbox lPostfach = new TiKimMailbox();
		lPostfach.setValue("LABEL", pAdresse);
		lPostfach.setValue(TiKimMailbox.KMBX_KMCF_ID, new TiKimMailboxConfiguration());
		((TiKimMailboxConfiguration) lPostfach.getValue(TiKimMailbox.KMBX_KMCF_ID)).setId(lResult.getResultLong());
		TiKimMailboxOwner lOwner = new TiKimMailboxOwner();
		lOwner.setValue(TiKimMailboxOwner.KMOW_KMBX_ID, lPostfach);
		lOwner.setValue(TiKimMailboxOwner.KMOW_MITA_ID, (Mitarbeiter) sCon.getCurrentUser());
		TransactionHandler.save(DanUtil.buildArrayList(lPostfach, lOwner));
		return lPostfach;
	}

	private static void sendenEmpfangen(TiKimMailbox pPostfach) throws Exception
	{
		anfrage(TelematikRestHandler.SENDANDRECEIVE, new AbfrageParameter().addParams("mailboxId", pPostfach.getId().toString()));
	}

	@Test
	@Order(6)
	void kimNachrichtSendenUndEmpfangen() throws Exception
	{
		TiKimMailbox lHeim = postfach("heim@sonnenhof.kim.telematik");
		TiKimMailbox lPraxis = postfach("praxis@praxis.kim.telematik");
		TiKimMessage lNachricht = new TiKimMessage();
		lNachricht.setMailBox(lHeim);
		lNachricht.setBetreff("Befund");
		lNachricht.setEmpfaenger("praxis@praxis.kim.telematik");
		TiKimMessagePart lAnhang = new TiKimMessagePart();
		lAnhang.setValue("KMMP_KMSG_ID", lNachricht);
		lAnhang.setValue("CONTENT", new DanByteArray(new byte[] { 1, 2, 3 }));
		lAnhang.setValue("CONTENTTYPE", "application/pdf");
		lAnhang.setValue("FILENAME", "befund.pdf");
		TiKimMessage lUnbekannt = new TiKimMessage();
		lUnbekannt.setMailBox(lHeim);
		lUnbekannt.setEmpfaenger("niemand@nirgends.kim.telematik");
		TransactionHandler.save(DanUtil.buildArrayList(lNachricht, lAnhang, lUnbekannt));

		sendenEmpfangen(lHeim);
		sendenEmpfangen(lPraxis);
		assertEquals(MessageState.SENT, ((TiKimMessage) BusinessObjectUtil.getBusinessObject(lNachricht.getId(), TiKimMessage.class)).getStatus());
		assertEquals(MessageState.SENDINGFAILED, ((TiKimMessage) BusinessObjectUtil.getBusinessObject(lUnbekannt.getId(), TiKimMessage.class)).getStatus());
		assertNotNull(TiKimMailbox.queryKimMailBox(lHeim.getId()).getValue("STATEADDITIONAL"));
		assertNull(TiKimMailbox.queryKimMailBox(lPraxis.getId()).getValue("STATEERRORMESSAGE"));

		ArrayList<TiKimMessageRecipient> lUngelesen = TiKimMessageRecipient.queryUnreadMessagesForUser(sCon, (Mitarbeiter) sCon.getCurrentUser());
		assertEquals(1, lUngelesen.size());
		TiKimMessage lEmpfangen = (TiKimMessage) BusinessObjectUtil.getBusinessObject(((TiKimMessage) lUngelesen.get(0).getValue("KMRP_KMSG_ID")).getId(),
				TiKimMessage.class);
		assertEquals("Befund", lEmpfangen.getBetreff());
		assertEquals(lPraxis.getId(), lEmpfangen.getMailBox().getId());
		assertEquals("befund.pdf", TiKimMessagePart.queryMessageParts(lEmpfangen, sCon).get(0).getValue("FILENAME"));
		assertEquals(ColumnDescription.DanBoolBit.TRUE, lUngelesen.get(0).getValue("UNREAD"));
	}

	@Test
	@Order(7)
	void falscherSignaturschluesselWirdAbgewiesen() throws Exception
	{
		TiServiceConfiguration lConf = TiServiceConfiguration.queryTiServiceConfiguration();
		String lSchluessel = lConf.getSigningKey();
		lConf.setValue(TiServiceConfiguration.SIGNINGKEY, lSchluessel.substring(1) + "x");
		TransactionHandler.save(lConf);
		try
		{
			TIServiceRestException lEx = assertThrows(TIServiceRestException.class,
					() -> anfrage(TelematikRestHandler.GETTIRESTSERVCIEPING, new AbfrageParameter()));
			assertTrue(lEx.getMessage().contains("401"));
		}
		finally
		{
			lConf.setValue(TiServiceConfiguration.SIGNINGKEY, lSchluessel);
			TransactionHandler.save(lConf);
		}
	}
}
