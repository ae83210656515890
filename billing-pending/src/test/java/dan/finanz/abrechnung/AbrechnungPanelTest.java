package dan.finanz.abrechnung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dan.application.Application;
import dan.application.ApplicationProgrammLauncher;
import dan.database.DanConnection;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanYesNoOptionGroup;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.test.DanTestDatabase;
import dan.util.DanDate;
import dan.util.Uhr;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Die Maske Abrechnung: Pruefung des Rechnungsdatums vor dem Start und die gemerkten Einstellungen. */
class AbrechnungPanelTest
{
	@BeforeAll
	static void anmelden() throws Exception
	{
		DanConnection lOwner = DanTestDatabase.connect();
		lOwner.refreshMandant();
		Mandant lMandant = lOwner.getCurrentMandant();
		lMandant.setValue(Mandant.MAND_ABGESCHL_GJ, Long.valueOf(2023));
		TransactionHandler.save(lOwner, List.of(lMandant), null);
		lOwner.disconnect();
		DanProgram.TulZZ2.setUp();
		new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.TulZZ2);
		DanProgram.TulZZ2.activate();
		DanConnection lConnection = DanConnection.getDanConnection();
		lConnection.connect("admin", "admin");
		Application.getInstance(lConnection);
	}

	@Test
	void rechnungsdatumWirdVorDemStartGeprueft() throws Exception
	{
		JDialog lMaske = oeffnen();
		setDatum(lMaske, new DanDate(15, 3, 2023));
		klick(lMaske, "Abrechnung starten");
		antworte(meldung("abgeschlossenen Geschäftsjahr"), "OK");

		// mehr als drei Monate voraus: erst die Frage; Nein bricht ab, Ja startet (hier ohne Bewohner)
		setDatum(lMaske, Uhr.getTime().getNextMonth(4));
		klick(lMaske, "Abrechnung starten");
		antworte(meldung("mehr als 3 Monate"), "Nein");
		Thread.sleep(1000);
		assertNull(findeMeldung("kein Bewohner"));
		klick(lMaske, "Abrechnung starten");
		antworte(meldung("mehr als 3 Monate"), "Ja");
		antworte(meldung("kein Bewohner"), "OK");
		schliessen(lMaske);
	}

	@Test
	void einstellungenBleibenFuerDenNaechstenAufruf() throws Exception
	{
		JDialog lMaske = oeffnen();
		DanYesNoOptionGroup lEinzelrechnung = (DanYesNoOptionGroup) finde(lMaske, pComponent -> "PRO_MONAT_EINZELRECHNUNG".equals(pComponent.getName()));
		assertEquals(Boolean.FALSE, lEinzelrechnung.getValue());
		klick(lEinzelrechnung, "Ja");
		warte(() -> SystemParameter.findParameterFromPreafixList(parameter(), "Abrechnung.proMonatEineRechnung"));
		assertEquals("true", SystemParameter.findParameterFromPreafixList(parameter(), "Abrechnung.proMonatEineRechnung").getWert());
		schliessen(lMaske);

		lMaske = oeffnen();
		lEinzelrechnung = (DanYesNoOptionGroup) finde(lMaske, pComponent -> "PRO_MONAT_EINZELRECHNUNG".equals(pComponent.getName()));
		assertEquals(Boolean.TRUE, lEinzelrechnung.getValue());
		schliessen(lMaske);
	}

	private static ArrayList<SystemParameter> parameter()
	{
		try
		{
			return SystemParameter.queryParameterForCurrentMandUserWhichBeginWith("Abrechnung.");
		}
		catch (Exception lEx)
		{
			throw new RuntimeException(lEx);
		}
	}

	private static JDialog oeffnen() throws Exception
	{
		EventQueue.invokeLater(() -> ApplicationProgrammLauncher.start(AbrechnungController.class, true));
		return warte(() -> {
			for (Window lWindow : Window.getWindows())
				if (lWindow instanceof JDialog && lWindow.isShowing() && finde(lWindow, pComponent -> pComponent instanceof AbrechnungPanel) != null)
					return (JDialog) lWindow;
			return null;
		});
	}

	private static void schliessen(JDialog pMaske) throws Exception
	{
		EventQueue.invokeLater(() -> pMaske.dispatchEvent(new WindowEvent(pMaske, WindowEvent.WINDOW_CLOSING)));
		warte(() -> pMaske.isShowing() ? null : Boolean.TRUE);
	}

	private static void setDatum(JDialog pMaske, DanDate pDatum) throws Exception
	{
		EventQueue.invokeAndWait(() -> ((DanDateCalendarFieldPanel) finde(pMaske, pComponent -> "Rechnungsdatum".equals(pComponent.getName()))).setDate(pDatum));
	}

	/** Die offene Meldung, deren Text pText enthaelt */
	private static JDialog meldung(String pText) throws Exception
	{
		return warte(() -> findeMeldung(pText));
	}

	private static JDialog findeMeldung(String pText)
	{
		for (Window lWindow : Window.getWindows())
		{
			if (lWindow instanceof JDialog && lWindow.isShowing())
			{
				JOptionPane lPane = (JOptionPane) finde(lWindow, pComponent -> pComponent instanceof JOptionPane);
				if (lPane != null && String.valueOf(lPane.getMessage()).contains(pText))
					return (JDialog) lWindow;
			}
		}
		return null;
	}

	private static void antworte(JDialog pMeldung, String pKnopf) throws Exception
	{
		klick(pMeldung, pKnopf);
		warte(() -> pMeldung.isShowing() ? null : Boolean.TRUE);
	}

	private static void klick(Container pContainer, String pText)
	{
		AbstractButton lKnopf = (AbstractButton) finde(pContainer, pComponent -> pComponent instanceof AbstractButton && pText.equals(((AbstractButton) pComponent).getText()));
		EventQueue.invokeLater(lKnopf::doClick);
	}

	private static Component finde(Container pContainer, Predicate<Component> pBedingung)
	{
		for (Component lComponent : pContainer.getComponents())
		{
			if (pBedingung.test(lComponent))
				return lComponent;
			if (lComponent instanceof Container)
			{
				Component lGefunden = finde((Container) lComponent, pBedingung);
				if (lGefunden != null)
					return lGefunden;
			}
		}
		return null;
	}

	private static <T> T warte(Supplier<T> pBedingung) throws Exception
	{
		long lEnde = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
		while (System.nanoTime() < lEnde)
		{
			T lWert = pBedingung.get();
			if (lWert != null)
				return lWert;
			Thread.sleep(100);
		}
		throw new AssertionError("Zeitueberschreitung");
	}
}
