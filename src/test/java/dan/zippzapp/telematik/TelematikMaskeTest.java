package dan.zippzapp.telematik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.database.metaData.ColumnDescription.DanBoolBit;
import dan.gui.selectionpanel.DanSelectionPanel;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.telematik.TiCard;
import dan.stammdaten.businessObjects.telematik.TiServiceConfiguration;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailbox;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailboxConfiguration;
import dan.stammdaten.businessObjects.telematik.konnektor.AuthenticationType;
import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;
import dan.stammdaten.businessObjects.telematik.konnektor.TiKonnektorConfiguration;
import dan.stammdaten.mitarbeiter.mitarbeiterZuordnung.MitarbeiterSelectionPanel;
import dan.test.CareMasken;
import dan.util.DanNetwork;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;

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

	/** Die Zellen aller Tabellen (durch | getrennt) */
	private static String tabellen(Container pContainer)
	{
		StringBuilder lText = new StringBuilder();
		for (Component lComponent : pContainer.getComponents())
		{
			if (lComponent instanceof JTable)
			{
				JTable lTable = (JTable) lComponent;
				for (int i = 0; i < lTable.getRowCount(); i++)
				{
					for (int j = 0; j < lTable.getColumnCount(); j++)
					{
						lText.append(lTable.getValueAt(i, j)).append('|');
					}
				}
			}
			else if (lComponent instanceof Container)
			{
				lText.append(tabellen((Container) lComponent));
			}
		}
		return lText.toString();
	}

	/** Alle Komponenten der Klasse in der Reihenfolge, in der sie im Container liegen */
	private static <T extends Component> ArrayList<T> alle(Container pContainer, Class<T> pKlasse)
	{
		ArrayList<T> lListe = new ArrayList<>();
		for (Component lComponent : pContainer.getComponents())
		{
			if (pKlasse.isInstance(lComponent))
			{
				lListe.add(pKlasse.cast(lComponent));
			}
			if (lComponent instanceof Container)
			{
				lListe.addAll(alle((Container) lComponent, pKlasse));
			}
		}
		return lListe;
	}

	/** Waehlt in der linken Liste der Auswahl den Eintrag und schiebt ihn nach rechts */
	private static void waehle(DanSelectionPanel pAuswahl, Predicate<Object> pEintrag)
	{
		JList<?> lListe = alle(pAuswahl, JList.class).get(0);
		for (int i = 0; i < lListe.getModel().getSize(); i++)
		{
			if (pEintrag.test(lListe.getModel().getElementAt(i)))
			{
				lListe.setSelectedIndex(i);
			}
		}
		assertTrue(lListe.getSelectedIndex() >= 0, "nichts zu waehlen");
		knopf(pAuswahl, ">").doClick();
	}

	/** Der sichtbare Dialog mit diesem Titel(anfang) */
	private static JDialog dialog(String pTitel)
	{
		return warteAuf(() -> CareMasken.dialog(pTitel));
	}

	/** Setzt die Felder (Name, Wert, ...) wie eine Eingabe */
	private static void eingeben(BasicPanel pPanel, Object... pWerte) throws Exception
	{
		CareMasken.im(() -> {
			for (int i = 0; i < pWerte.length; i += 2)
			{
				pPanel.setBasicFieldsPreferredValue((String) pWerte[i], pWerte[i + 1]);
				pPanel.actionPerformed(new ActionEvent(pPanel, 0, "eingabe"));
			}
			return null;
		});
	}

	/** Klickt den Knopf spaeter (er oeffnet einen modalen Dialog) */
	private static void klickeSpaeter(Container pContainer, String pText) throws Exception
	{
		CareMasken.klickeSpaeter(CareMasken.im(() -> {
			AbstractButton lKnopf = knopf(pContainer, pText);
			assertTrue(lKnopf != null && lKnopf.isEnabled(), pText + ": " + CareMasken.meldungen() + " DEBUG " + lKnopf + sController.isTISerivceAvailabe() + sController.isModifyAllowedKonnektorConf() + ((BasicPanel) pContainer).isModifyAllowed());
			return lKnopf;
		}));
	}

	private static void klicke(Container pContainer, String pText) throws Exception
	{
		CareMasken.im(() -> {
			AbstractButton lKnopf = knopf(pContainer, pText);
			assertTrue(lKnopf != null && lKnopf.isEnabled(), pText + ": " + CareMasken.meldungen());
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
		BasicPanel lPanel = register("TI-Service");
		String lUrl = "https://localhost:" + sService.getPort();
		eingeben(lPanel, "TISERVICEURL", lUrl);
		klicke(lPanel, "Speichern");
		assertEquals(lUrl, TiServiceConfiguration.queryTiServiceConfiguration().getURL(), CareMasken.meldungen());

		klicke(lPanel, "Verbindung testen");
		assertTrue(CareMasken.im(() -> label(lPanel, "OK!").isVisible() && !label(lPanel, "Fehlgeschlagen!").isVisible()), CareMasken.meldungen());
	}

	private static TiKonnektorConfiguration konnektor() throws Exception
	{
		return TiKonnektorConfiguration.queryKonnektorConfiguration(sController.getDanConnection());
	}

	@Test
	@Order(2)
	void konnektorAnlegenAendernKennwortBleibtDiensteGelistet() throws Exception
	{
		BasicPanel lPanel = register("Konnektor");
		eingeben(lPanel, "HOST", "konnektor", "PORT", 443L, "USESSL", DanBoolBit.TRUE, "AUTHENTICATION", AuthenticationType.USERNAMEANDPASSWORD,
				"USERNAME", "heim", "PASSWORD", "geheim");
		klicke(lPanel, "Speichern");
		assertEquals("geheim", konnektor().getValue("PASSWORD"), CareMasken.meldungen());
		warteAuf(() -> CareMasken.im(() -> tabellen(lPanel)).contains("CardService") ? Boolean.TRUE : null);

		// geaendert (PUT): das Kennwort, das nicht geaendert wurde, bleibt
		eingeben(lPanel, "HOST", "konnektor.heim");
		klicke(lPanel, "Speichern");
		assertEquals("konnektor.heim", konnektor().getValue("HOST"), CareMasken.meldungen());
		assertEquals("geheim", konnektor().getValue("PASSWORD"));
		assertTrue(sController.isModifyAllowedKonnektorConf());
	}

	private static TiAufrufKontext kontext() throws Exception
	{
		ArrayList<TiAufrufKontext> lKontexte = TiAufrufKontext.queryTiAufrufKontext(sController.getDanConnection());
		return lKontexte.isEmpty() ? null : lKontexte.get(0);
	}

	@Test
	@Order(3)
	void aufrufkontextMitKarteUndTerminal() throws Exception
	{
		BasicPanel lPanel = register("Aufrufkontexte");
		klickeSpaeter(lPanel, "Neu");
		BasicInputDialog lDialog = (BasicInputDialog) warteAuf(() -> sController.getCurrentDialog());
		CareMasken.im(() -> {
			assertEquals(DanNetwork.getHostName(), lDialog.getPanel().getBasicField("ARBEITSPLATZ").getValue());
			lDialog.getPanel().setBasicFieldsPreferredValue("MANDANT", "Mandant1");
			lDialog.getPanel().actionPerformed(new ActionEvent(lDialog.getPanel(), 0, "eingabe"));
			CareMasken.knopf(lDialog.getDialog(), "Speichern").doClick();
			CareMasken.knopf(lDialog.getDialog(), "Schließen").doClick();
			return null;
		});
		warteAuf(() -> CareMasken.im(() -> knopf(lPanel, "Speichern").isEnabled()) ? Boolean.TRUE : null);
		klicke(lPanel, "Speichern");
		assertEquals("Mandant1", kontext().getValue("MANDANT"), CareMasken.meldungen());

		// Kartenterminals und Karten des Arbeitsplatzes lesen, die SMC-B dem Aufrufkontext geben
		klickeSpaeter(lPanel, "Kartenterminals neu lesen");
		warteAuf(() -> TiCard.queryCardByTerminal(sController.getDanConnection(), "CT1").isEmpty() ? null : Boolean.TRUE);
		JTable lTabelle = warteAuf(() -> CareMasken.im(() -> {
			JTable lTable = CareMasken.suche((Container) CareMasken.finde(lPanel, "AufrufKontextTable"), JTable.class);
			return lTable.getRowCount() == 1 ? lTable : null;
		}));
		CareMasken.im(() -> {
			int lSpalte = lTabelle.getColumn("Smartcard").getModelIndex();
			assertTrue(lTabelle.editCellAt(0, lTabelle.convertColumnIndexToView(lSpalte)));
			((JComboBox<?>) lTabelle.getEditorComponent()).setSelectedIndex(0);
			lTabelle.getCellEditor().cancelCellEditing();
			return null;
		});
		klicke(lPanel, "Speichern");
		assertEquals("80276001", kontext().getValue("ICCSN"), CareMasken.meldungen());
		String lZeile = warteAuf(() -> CareMasken.im(() -> tabellen(lPanel)));
		assertTrue(lZeile.contains("Haus Sonnenhof") && lZeile.contains("ORGA6141"), lZeile);
	}

	@Test
	@Order(4)
	void pinStatusVerifizierenUndAendern() throws Exception
	{
		BasicPanel lPanel = register("PIN-Status");
		klicke(lPanel, "PIN-Status abfragen");
		warteAuf(() -> CareMasken.im(() -> CareMasken.text(lPanel).contains("Haus Sonnenhof") && knopf(lPanel, "PIN verifizieren") != null) ? Boolean.TRUE : null);
		assertTrue(CareMasken.im(() -> CareMasken.text(lPanel)).contains("Nicht verifiziert"), CareMasken.meldungen());

		// Eingaben am Terminal: 1234 (richtig), dann alte 1234 und neue 4711
		StringBuilder lMeldungen = new StringBuilder();
		klickeSpaeter(lPanel, "PIN verifizieren");
		warteAuf(() -> lMeldungen.append(CareMasken.meldungen()).indexOf("Die PIN wurde verifiziert.") >= 0 ? Boolean.TRUE : null);
		warteAuf(() -> CareMasken.im(() -> CareMasken.text(lPanel).contains("Verifiziert") && knopf(lPanel, "PIN ändern") != null) ? Boolean.TRUE : null);
		klickeSpaeter(lPanel, "PIN ändern");
		warteAuf(() -> lMeldungen.append(CareMasken.meldungen()).indexOf("Die PIN wurde geändert.") >= 0 ? Boolean.TRUE : null);
	}

	private static final String HEIM = "heim@sonnenhof.kim.telematik";

	@Test
	@Order(5)
	void kimPostfachMitBenutzerUndAufrufkontextSpeichernUndPruefen() throws Exception
	{
		BasicPanel lPanel = register("KIM-Postfächer");
		eingeben(lPanel, "LABEL", HEIM, "RECEPTIONSERVERHOST", "kim.sonnenhof", "RECEPTIONSERVERPORT", 995L, "RECEPTIONSERVERUSERNAME", HEIM,
				"RECEPTIONSERVERPASSWORD", "pop", "SENDSERVERHOST", "kim.sonnenhof", "SENDSERVERPORT", 465L, "SENDSERVERUSERNAME", HEIM,
				"SENDSERVERPASSWORD", "smtp");
		Long lIch = sController.getDanConnection().getCurrentUser().getId();
		CareMasken.im(() -> {
			waehle(CareMasken.suche(lPanel, MitarbeiterSelectionPanel.class), p -> ((Mitarbeiter) p).getId().equals(lIch));
			waehle(alle(lPanel, DanSelectionPanel.class).stream().filter(p -> !(p instanceof MitarbeiterSelectionPanel)).findFirst().get(),
					p -> "Mandant1".equals(((TiAufrufKontext) p).getValue("MANDANT")));
			return null;
		});
		StringBuilder lMeldungen = new StringBuilder();
		klicke(lPanel, "Speichern");
		warteAuf(() -> lMeldungen.append(CareMasken.meldungen()).indexOf("Die Konfiguration wurde erfolgreich überprüft.") >= 0 ? Boolean.TRUE : null);
		assertTrue(lMeldungen.indexOf("Die Konfiguration wurde gespeichert!") >= 0, lMeldungen.toString());

		TiKimMailbox lPostfach = TiKimMailbox.queryMailBox(sController.getDanConnection()).get(0).getKimMailbox();
		assertEquals(HEIM, lPostfach.getLabel());
		TiKimMailboxConfiguration lKonfiguration = TiKimMailbox.queryKimMailBoxConfigurationByMailBoxId(lPostfach.getId());
		assertEquals("smtp", lKonfiguration.getValue("SENDSERVERPASSWORD"));
		assertEquals(lKonfiguration.getId(), ((TiKimMailboxConfiguration) kontext().getValue("KCTX_KMCF_ID")).getId());

		// die Aufrufkontexte zeigen das Postfach
		BasicPanel lKontexte = register("Aufrufkontexte");
		assertTrue(warteAuf(() -> CareMasken.im(() -> tabellen(lKontexte))).contains(HEIM));
	}
}
