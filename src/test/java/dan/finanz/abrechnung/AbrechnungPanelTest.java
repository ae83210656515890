/*
 * UI tests that drive the billing mask through the real main window. The @BeforeAll step starts
 * the application and logs in through the login and client dialogs. Each test then opens the mask
 * from the menu, sets fields and answers message dialogs. Components are found depth-first by
 * name, button text or type. Clicks are queued on the event dispatch thread so modal dialogs do
 * not block the test thread, and warte polls up to 30 seconds for each expected window or state.
 * Database and application state carry over from one test to the next.
 */
package dan.finanz.abrechnung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dan.application.Application;
import dan.application.ApplicationFrame;
import dan.database.DanConnection;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanYesNoOptionGroup;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.database.QueryDefinition;
import dan.gui.filterpanel.DanMonthYearFilterPanel;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.Preis;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.Rechnungslauf;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.AngebrocheneZeitraumBehandlung;
import dan.util.Einheit;
import dan.util.Geschlecht;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.test.DanTestDatabase;
import dan.util.DanDate;
import dan.util.Uhr;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Die Maske Abrechnung aus dem Hauptfenster: Pruefung des Rechnungsdatums vor dem Start, die gemerkten Einstellungen und
 * ein Lauf. Nach Namen geordnet: der Lauf legt Bewohner an, die Datumspruefung erwartet noch keinen.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class AbrechnungPanelTest
{
	@BeforeAll
	static void anmelden() throws Exception
	{
		// Marks 2023 as the closed fiscal year before the application starts, so a 2023 invoice
		// date triggers the closed-year message. This setup connection is closed before the login.
		DanConnection lOwner = DanTestDatabase.connect();
		lOwner.refreshMandant();
		Mandant lMandant = lOwner.getCurrentMandant();
		lMandant.setValue(Mandant.MAND_ABGESCHL_GJ, Long.valueOf(2023));
		TransactionHandler.save(lOwner, List.of(lMandant), null);
		lOwner.disconnect();
		DanProgram.TulZZ2.setUp();
		new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.TulZZ2);
		DanProgram.TulZZ2.activate();
		// The application is started on the event dispatch thread. The test thread then polls for
		// the login dialog.
		EventQueue.invokeLater(Application::start);
		JDialog lLogin = warte(() -> dialog("Anmeldung"));
		// invokeAndWait fills both fields before the login click is queued.
		EventQueue.invokeAndWait(() -> {
			((JTextComponent) finde(lLogin, pComponent -> "Handzeichen".equals(pComponent.getName()))).setText("ADMIN");
			((JTextComponent) finde(lLogin, pComponent -> "Kennwort".equals(pComponent.getName()))).setText("admin");
		});
		klick(lLogin, pComponent -> "Anmelden".equals(pComponent.getName()));
		// The client dialog is confirmed with its OK button as soon as it appears.
		klick(warte(() -> dialog("Mandant")), pComponent -> "OK".equals(pComponent.getName()));
		// Returns TRUE only once the main frame is showing and the client dialog has gone. null
		// keeps warte polling.
		warte(() -> Application.getInstance().getApplicationFrame() != null && Application.getInstance().getApplicationFrame().isShowing()
				&& dialog("Mandant") == null ? Boolean.TRUE : null);
	}

	@Test
	void rechnungsdatumWirdVorDemStartGeprueft() throws Exception
	{
		AbrechnungPanel lMaske = oeffnen();
		// 15 March 2023 falls in the fiscal year marked closed in anmelden.
		setDatum(lMaske, new DanDate(15, 3, 2023));
		klick(lMaske, "Abrechnung starten");
		antworte(meldung("abgeschlossenen Geschäftsjahr"), "OK");

		// mehr als drei Monate voraus: erst die Frage; Nein bricht ab, Ja startet (hier ohne Bewohner)
		setDatum(lMaske, Uhr.getTime().getNextMonth(4));
		klick(lMaske, "Abrechnung starten");
		antworte(meldung("mehr als 3 Monate"), "Nein");
		// A fixed pause is used here because warte can only wait for something to appear, not
		// confirm that no message shows after the No answer.
		Thread.sleep(1000);
		assertNull(findeMeldung("kein Bewohner"));
		klick(lMaske, "Abrechnung starten");
		antworte(meldung("mehr als 3 Monate"), "Ja");
		// No resident exists yet when this test runs in name order, so the started run reports
		// that there is none.
		antworte(meldung("kein Bewohner"), "OK");
	}

	@Test
	void startStelltRechnungenFuerDieAuswahl() throws Exception
	{
		// Builds the smallest data set for an automatic run: an accommodation service with
		// automatic calculation and a price of 30.00 per day, plus one resident with care grade 2,
		// all from 1 Jan 2024.
		Pflegeart lStationaer = new Pflegeart();
		lStationaer.setValue(Pflegeart.PFLA_BEZEICHNUNG, "Stationär");
		lStationaer.setValue(Pflegeart.PFLA_ART, PflegeartTyp.VOLLSTATIONAEREPFLEGE);
		Pflegestufe lGrad2 = new Pflegestufe();
		lGrad2.setValue(Pflegestufe.PFST_BEZEICHNUNG, "Pflegegrad 2");
		lGrad2.setValue(Pflegestufe.PFST_GRAD, Long.valueOf(2));
		Rechnungslauf lLauf = new Rechnungslauf();
		lLauf.setValue(Rechnungslauf.RLAU_BEZEICHNUNG, "Monatslauf");
		Sachkonto lKonto = new Sachkonto();
		lKonto.setValue(Sachkonto.SAKO_NUMMER, 8400L);
		// Care type, grade, billing run and account are saved first because the service refers to
		// them.
		speichere(lStationaer, lGrad2, lLauf, lKonto);
		Leistung lUnterkunft = new Leistung();
		lUnterkunft.setValue("LEIS_NUMMER", "U01");
		lUnterkunft.setValue("LEIS_BEZEICHNUNG", "Unterkunft");
		lUnterkunft.setValue("LEIS_EINHEIT", Einheit.TAG);
		lUnterkunft.setValue("LEIS_LEISTUNGSTYP", Leistungstyp.createTypUnterkunftUndVerpflegung());
		lUnterkunft.setValue("LEIS_PFLA_ID", lStationaer);
		lUnterkunft.setValue("LEIS_RLAU_ID", lLauf);
		lUnterkunft.setValue("LEIS_SAKO_ID", lKonto);
		lUnterkunft.setValue("LEIS_ANGEBR_MONAT", AngebrocheneZeitraumBehandlung.SEPARAT_PLANEN);
		for (String lKennzeichen : new String[] { "AUFNAHMEMONAT_KZ", "LEIS_ENTLASSMONAT_KZ", "TEXT_AENDERN_KZ", "LEIS_KOST_ZIM_KZ", "LEIS_KART_ZIM_KZ" })
			lUnterkunft.setValue(lKennzeichen, Boolean.FALSE);
		lUnterkunft.setValue("LEIS_AUTOBERECH_KZ", Boolean.TRUE);
		lUnterkunft.setValue("LEIS_GUELTIG_VON", new DanDate(1, 1, 2024));
		lUnterkunft.setValue("AUTOM_GUELTIG_VON", new DanDate(1, 1, 2024));
		speichere(lUnterkunft);
		Preis lPreis = new Preis();
		lPreis.setLeistung(lUnterkunft);
		lPreis.setValue(Preis.PREI_BETRAG, new Money(new BigDecimal("30.00"), Application.getInstance().getDanConnection().getCurrentMandant().getHauswaehrung()));
		lPreis.setGueltigVon(new DanDate(1, 1, 2024));
		Bewohner lBewohner = new Bewohner();
		lBewohner.setNachname("Maske");
		lBewohner.setVorname("Otto");
		lBewohner.setGeburtsdatum(new DanDate(3, 4, 1935));
		lBewohner.setValue("PERS_GESCHLECHT", Geschlecht.MAENNLICH);
		lBewohner.setValue("PERS_LASTSCHR_KZ", Boolean.FALSE);
		speichere(lPreis, lBewohner);
		Aufnahmehistorie lAufnahme = new Aufnahmehistorie();
		lAufnahme.setBewohner(lBewohner);
		lAufnahme.setPflegeart(lStationaer);
		lAufnahme.setGueltigVon(new DanDate(1, 1, 2024));
		lAufnahme.setValue(Aufnahmehistorie.AUHI_BEWERBER_KZ, Boolean.FALSE);
		Pflegestufenhistorie lStufe = new Pflegestufenhistorie();
		lStufe.setBewohner(lBewohner);
		lStufe.setPflegestufe(lGrad2);
		lStufe.setGueltigVon(new DanDate(1, 1, 2024));
		// Admission and care grade history are saved together after the resident they refer to.
		speichere(lAufnahme, lStufe);

		AbrechnungPanel lMaske = oeffnen();
		// Billing month March 2024 with invoice date 5 April 2024.
		EventQueue.invokeAndWait(() -> ((DanMonthYearFilterPanel) finde(lMaske, pComponent -> pComponent instanceof DanMonthYearFilterPanel)).setDate(new DanDate(1, 3, 2024)));
		setDatum(lMaske, new DanDate(5, 4, 2024));
		// Turns on one invoice per month.
		klick(einzelrechnung(lMaske), "Ja");
		klick(lMaske, "Abrechnung starten");
		// Confirms the run for the single resident.
		antworte(meldung("Sollen 1 Bewohner"), "Ja");
		// die neuen Rechnungen (mit den Meldungen des Laufs) in der Druckvorschau
		JDialog lVorschau = warte(() -> dialog("Druckvorschau"));
		// Closing the preview keeps it from covering dialogs in later steps.
		EventQueue.invokeAndWait(lVorschau::dispose);
		// Automatik: ab dem Pruefzeitraum der Pflegestufe (1.1.), der Aufnahmemonat ohne Automatik bleibt frei; eine Rechnung je Monat
		QueryDefinition lQuery = new QueryDefinition(Rechnung.class);
		lQuery.setNeedsAWhereClause(false);
		lQuery.setOrderByClause(" ORDER BY RECG_GUELTIG_VON");
		ArrayList<Rechnung> lRechnungen = lQuery.executeQuery(Application.getInstance().getDanConnection());
		assertEquals(2, lRechnungen.size());
		assertEquals(new DanDate(1, 2, 2024), lRechnungen.get(0).getGueltigVon());
		// February 2024 has 29 days: 29 × 30.00 = 870.00. March has 31: 31 × 30.00 = 930.00.
		assertEquals(new BigDecimal("870.00"), lRechnungen.get(0).getGesamtSumme().getWert());
		assertEquals(new BigDecimal("930.00"), lRechnungen.get(1).getGesamtSumme().getWert());
		// The March invoice is addressed to the resident himself.
		assertEquals(lBewohner.getId(), Rechnung.getRechnungMitEmpfaenger(lRechnungen.get(1).getId()).getEmpfaenger().getId());
	}

	private static void speichere(BusinessObject... pObjekte) throws Exception
	{
		// Saves all given objects in one transaction on the application's connection.
		TransactionHandler.save(Application.getInstance().getDanConnection(), List.of(pObjekte), null);
	}

	@Test
	void einstellungenBleibenFuerDenNaechstenAufruf() throws Exception
	{
		// On the first open the option reads No. In name order this test runs first, before
		// anything has stored the setting.
		DanYesNoOptionGroup lEinzelrechnung = einzelrechnung(oeffnen());
		assertEquals(Boolean.FALSE, lEinzelrechnung.getValue());
		klick(lEinzelrechnung, "Ja");
		// The click stores the parameter on the event dispatch thread, so the test polls until the
		// parameter exists before checking its value.
		warte(() -> SystemParameter.findParameterFromPreafixList(parameter(), "Abrechnung.proMonatEineRechnung"));
		assertEquals("true", SystemParameter.findParameterFromPreafixList(parameter(), "Abrechnung.proMonatEineRechnung").getWert());

		// A newly opened mask reads the stored value back.
		assertEquals(Boolean.TRUE, einzelrechnung(oeffnen()).getValue());
	}

	private static DanYesNoOptionGroup einzelrechnung(AbrechnungPanel pMaske)
	{
		return (DanYesNoOptionGroup) finde(pMaske, pComponent -> "PRO_MONAT_EINZELRECHNUNG".equals(pComponent.getName()));
	}

	private static ArrayList<SystemParameter> parameter()
	{
		try
		{
			// The checked exception is wrapped so this method can be called inside the Supplier
			// given to warte.
			return SystemParameter.queryParameterForCurrentMandUserWhichBeginWith("Abrechnung.");
		}
		catch (Exception lEx)
		{
			throw new RuntimeException(lEx);
		}
	}

	/** Oeffnet die Maske ueber das Menue des Hauptfensters und liefert ihr Panel */
	private static AbrechnungPanel oeffnen() throws Exception
	{
		ApplicationFrame lFrame = Application.getInstance().getApplicationFrame();
		// Panels already present are recorded so the newly opened one can be recognised as the
		// showing panel not in this list.
		List<Component> lVorher = alle(lFrame, pComponent -> pComponent instanceof AbrechnungPanel);
		JMenuItem lEintrag = null;
		// Searches every menu for an item titled "Abrechnung"; if several match, the last one
		// wins.
		for (int i = 0; i < lFrame.getJMenuBar().getMenuCount(); i++)
			for (Component lItem : lFrame.getJMenuBar().getMenu(i).getMenuComponents())
				if (lItem instanceof JMenuItem && "Abrechnung".equals(((JMenuItem) lItem).getText()))
					lEintrag = (JMenuItem) lItem;
		// The click is queued so the test thread stays free to poll for the new panel.
		EventQueue.invokeLater(lEintrag::doClick);
		return (AbrechnungPanel) warte(() -> alle(lFrame, pComponent -> pComponent instanceof AbrechnungPanel && pComponent.isShowing() && !lVorher.contains(pComponent))
				.stream().findFirst().orElse(null));
	}

	private static void setDatum(Container pMaske, DanDate pDatum) throws Exception
	{
		// The date is set on the event dispatch thread, and the call waits until it has been set.
		EventQueue.invokeAndWait(() -> ((DanDateCalendarFieldPanel) finde(pMaske, pComponent -> "Rechnungsdatum".equals(pComponent.getName()))).setDate(pDatum));
	}

	/** Die offene Meldung, deren Text pText enthaelt */
	private static JDialog meldung(String pText) throws Exception
	{
		return warte(() -> findeMeldung(pText));
	}

	private static JDialog findeMeldung(String pText)
	{
		// Returns the first showing dialog whose option pane message, as text, contains pText. It
		// returns null when there is none, so it works with both warte and assertNull.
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
		// Waits until the dialog has closed, so the next search cannot find the same dialog again.
		warte(() -> pMeldung.isShowing() ? null : Boolean.TRUE);
	}

	private static void klick(Container pContainer, String pText)
	{
		klick(pContainer, pComponent -> pComponent instanceof AbstractButton && pText.equals(((AbstractButton) pComponent).getText()));
	}

	private static void klick(Container pContainer, Predicate<Component> pKnopf)
	{
		// The button is found on the calling thread, but the click is queued with invokeLater. A
		// modal dialog opened by the click therefore does not block the test thread.
		AbstractButton lKnopf = (AbstractButton) finde(pContainer, pKnopf);
		EventQueue.invokeLater(lKnopf::doClick);
	}

	private static JDialog dialog(String pTitel)
	{
		// String.valueOf turns a null title into "null" instead of throwing.
		for (Window lWindow : Window.getWindows())
			if (lWindow instanceof JDialog && lWindow.isShowing() && String.valueOf(((JDialog) lWindow).getTitle()).contains(pTitel))
				return (JDialog) lWindow;
		return null;
	}

	private static Component finde(Container pContainer, Predicate<Component> pBedingung)
	{
		List<Component> lAlle = alle(pContainer, pBedingung);
		// First match in depth-first order: a component comes before its children, and children
		// keep container order.
		return lAlle.isEmpty() ? null : lAlle.get(0);
	}

	private static List<Component> alle(Container pContainer, Predicate<Component> pBedingung)
	{
		// Only descendants are tested, not pContainer itself.
		ArrayList<Component> lGefunden = new ArrayList<>();
		for (Component lComponent : pContainer.getComponents())
		{
			if (pBedingung.test(lComponent))
				lGefunden.add(lComponent);
			if (lComponent instanceof Container)
				lGefunden.addAll(alle((Container) lComponent, pBedingung));
		}
		return lGefunden;
	}

	private static <T> T warte(Supplier<T> pBedingung) throws Exception
	{
		// A nanoTime deadline 30 seconds ahead, polled every 100 ms. A null result means not yet.
		// On timeout an AssertionError fails the test.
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
