package dan.zippzapp.telematik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import dan.controlling.basic.BasicPanel;
import dan.stammdaten.businessObjects.telematik.TiServiceConfiguration;
import dan.test.CareMasken;
import dan.util.DanNetwork;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import tiservice.TiServiceStandIn;

/** Die Maske "Telematik" aus dem Hauptfenster gegen den TI-Service (Stand-in), Register fuer Register */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TelematikMaskeTest
{
	private static TiServiceStandIn sService;
	private static TelematikController sController;

	@BeforeAll
	static void starten() throws Exception
	{
		CareMasken.datenbank();
		sService = TiServiceStandIn.start(0, new ObjectMapper().readTree(("{'produkt':{'name':'Konnektor','hersteller':'Hersteller','version':'5.1'},"
				+ "'dienste':[{'name':'CardService','version':'8.1','namespace':'http://ws.gematik.de/conn/CardService/v8.1'}],"
				+ "'terminals':[{'ctId':'CT1','productCode':'ORGA6141','arbeitsplaetze':['" + DanNetwork.getHostName() + "'],'eingaben':['1234','1234','4711']}],"
				+ "'karten':[{'handle':'SMCB-1','typ':'SMCB','ctId':'CT1','slot':'1','iccsn':'80276001','inhaber':'Haus Sonnenhof','pin':'1234'}],"
				+ "'verzeichnis':[{'vorname':'Max','nachname':'Muster','emails':['max.muster@praxis.kim.telematik','praxis@praxis.kim.telematik']}]}")
				.replace('\'', '"')));
		sController = CareMasken.oeffne("Telematik", TelematikController.class);
	}

	@AfterAll
	static void beenden() throws Exception
	{
		sService.stop();
	}

	private static BasicPanel register(String pTitel) throws Exception
	{
		return CareMasken.im(() -> {
			sController.getBasicPanel().setTabSelected(pTitel);
			return sController.getBasicPanel().getTabSelected();
		});
	}

	/** Der Knopf mit diesem Text oder Tooltip */
	private static AbstractButton knopf(Container pContainer, String pText)
	{
		for (Component lComponent : pContainer.getComponents())
		{
			if (lComponent instanceof AbstractButton
					&& (pText.equals(((AbstractButton) lComponent).getText()) || pText.equals(((AbstractButton) lComponent).getToolTipText())))
			{
				return (AbstractButton) lComponent;
			}
			if (lComponent instanceof Container)
			{
				AbstractButton lKnopf = knopf((Container) lComponent, pText);
				if (lKnopf != null)
				{
					return lKnopf;
				}
			}
		}
		return null;
	}

	private static JLabel label(Container pContainer, String pText)
	{
		for (Component lComponent : pContainer.getComponents())
		{
			if (lComponent instanceof JLabel && pText.equals(((JLabel) lComponent).getText()))
			{
				return (JLabel) lComponent;
			}
			if (lComponent instanceof Container && label((Container) lComponent, pText) != null)
			{
				return label((Container) lComponent, pText);
			}
		}
		return null;
	}

	private static void klicke(Container pContainer, String pText) throws Exception
	{
		CareMasken.im(() -> {
			AbstractButton lKnopf = knopf(pContainer, pText);
			assertTrue(lKnopf != null && lKnopf.isEnabled(), pText + " " + lKnopf + " ignore=" + sController.ignoreSaveEvents() + " avail=" + sController.isTISerivceAvailabe()+ " modify=" + sController.isModifyAllowed() + CareMasken.meldungen());
			lKnopf.doClick();
			return null;
		});
	}

	private static <T> T warteAuf(Callable<T> pWert)
	{
		try
		{
			return CareMasken.warte(() -> {
				try
				{
					return pWert.call();
				}
				catch (Exception pEx)
				{
					throw new IllegalStateException(pEx);
				}
			});
		}
		catch (Exception pEx)
		{
			throw new AssertionError(pEx);
		}
	}

	@Test
	@Order(1)
	void tiServiceUrlSpeichernUndVerbindungTesten() throws Exception
	{
		System.err.println("DEBUG conf=" + TiServiceConfiguration.queryTiServiceConfiguration() + " bo=" + CareMasken.im(() -> sController.getBasicPanel().getBusinessObject()) + " avail=" + sController.isTISerivceAvailabe());
		BasicPanel lPanel = register("TI-Service");
		String lUrl = "https://localhost:" + sService.getPort();
		CareMasken.im(() -> {
			((JTextComponent) lPanel.getBasicField("TISERVICEURL").getComponent()).setText(lUrl);
			lPanel.actionPerformed(null);
			return null;
		});
		klicke(lPanel, "Speichern");
		assertEquals(lUrl, TiServiceConfiguration.queryTiServiceConfiguration().getURL(), CareMasken.meldungen());

		klicke(lPanel, "Verbindung testen");
		assertTrue(CareMasken.im(() -> label(lPanel, "OK!").isVisible() && !label(lPanel, "Fehlgeschlagen!").isVisible()), CareMasken.meldungen());
	}
}
