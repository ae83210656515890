/*
 * Drives the Telematik mask tab by tab against a TI service started locally from an inline JSON
 * configuration, in the fixed order set by @Order. The tests share the static service and
 * controller and the database rows each one saves: the URL, Konnektor, calling context and
 * mailboxes written early are what later tests read, so the tests cannot run alone or reordered.
 * Helpers find Swing components by a recursive walk of the container tree, pass UI work through
 * CareMasken.im, and poll with warteAuf until a callable returns non-null. Buttons that open a
 * modal dialog are pressed through klickeSpaeter, so the test can go on to fill in that dialog.
 */
package dan.zippzapp.telematik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import dan.application.ApplicationFrame;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription.DanBoolBit;
import dan.gui.selectionpanel.DanSelectionPanel;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.telematik.TiCard;
import dan.stammdaten.businessObjects.telematik.TiServiceConfiguration;
import dan.stammdaten.businessObjects.telematik.kim.MessageState;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailbox;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailboxConfiguration;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessage;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessagePart;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessageRecipient;
import dan.stammdaten.businessObjects.telematik.konnektor.AuthenticationType;
import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;
import dan.stammdaten.businessObjects.telematik.konnektor.TiKonnektorConfiguration;
import dan.stammdaten.mitarbeiter.mitarbeiterZuordnung.MitarbeiterSelectionPanel;
import dan.test.CareMasken;
import dan.util.DanNetwork;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import tiservice.TiServiceStandIn;

/** Die Maske "Telematik" aus dem Hauptfenster gegen den TI-Service (Stand-in), Register fuer Register */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TelematikMaskeTest
{
	/**
	 * Started once in starten and stopped in beenden; its port becomes the TI service URL saved in
	 * test 1.
	 */
	private static TiServiceStandIn sService;
	/**
	 * Tests 8 and 9 replace it with the controller of a fresh login, so register, konnektor and
	 * kontext then act on that mask.
	 */
	private static TelematikController sController;

	@BeforeAll
	static void starten() throws Exception
	{
		CareMasken.datenbank();
		// The JSON is written with single quotes and turned into valid JSON by the replace. The
		// terminal lists this host as its workplace, which is what lets the calling context of
		// test 3 see its card, and the eingaben list is consumed in order by the PIN test.
		sService = TiServiceStandIn.start(0, new ObjectMapper().readTree(("{'produkt':{'name':'Konnektor','hersteller':'Hersteller','version':'5.1'},"
				+ "'dienste':[{'name':'CardService','version':'8.1','namespace':'http://ws.gematik.de/conn/CardService/v8.1'}],"
				+ "'terminals':[{'ctId':'CT1','productCode':'Kartenterminal 1','arbeitsplaetze':['" + DanNetwork.getHostName() + "'],'eingaben':['9999','1234','1234','4711']}],"
				+ "'karten':[{'handle':'SMCB-1','typ':'SMCB','ctId':'CT1','slot':'1','iccsn':'80276001','inhaber':'Haus Sonnenhof','pin':'1234'}],"
				+ "'verzeichnis':[{'vorname':'Max','nachname':'Muster','emails':['max.muster@praxis.kim.telematik','praxis@praxis.kim.telematik']}]}")
				.replace('\'', '"')));
		// Everything below works on this controller's panel and database connection.
		sController = CareMasken.oeffne("Telematik", TelematikController.class);
	}

	@AfterAll
	static void beenden() throws Exception
	{
		sService.stop();
	}

	private static BasicPanel register(String pTitel) throws Exception
	{
		// Returns the panel that is selected after the switch, as the mask reports it.
		return CareMasken.im(() -> {
			sController.getBasicPanel().setTabSelected(pTitel);
			return sController.getBasicPanel().getTabSelected();
		});
	}

	/** Der sichtbare Knopf mit diesem Text oder Tooltip */
	private static AbstractButton knopf(Container pContainer, String pText)
	{
		// Depth-first walk in component order; the first showing button whose text or tooltip
		// equals pText wins, otherwise null, which callers turn into an assertion failure or a
		// NullPointerException.
		for (Component lComponent : pContainer.getComponents())
		{
			if (lComponent instanceof AbstractButton && lComponent.isShowing()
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
		// Unlike knopf this ignores visibility, so test 1 can find a hidden result label and then
		// ask isVisible on it.
		for (Component lComponent : pContainer.getComponents())
		{
			if (lComponent instanceof JLabel && pText.equals(((JLabel) lComponent).getText()))
			{
				return (JLabel) lComponent;
			}
			if (lComponent instanceof Container && label((Container) lComponent, pText) != null)
			{
				// The matching subtree is searched a second time here to return the label it
				// holds.
				return label((Container) lComponent, pText);
			}
		}
		return null;
	}

	/** Die Zellen aller Tabellen, wie sie angezeigt werden (durch | getrennt) */
	private static String tabellen(Container pContainer)
	{
		// Each cell is rendered through its renderer so the text matches what the user sees,
		// falling back to the model value for non-label renderers. Every cell is followed by a
		// bar, so a 2x2 table with a, b, c, d gives "a|b|c|d|" and "|x|" matches a whole cell.
		// Tables nested inside a JTable are not searched.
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
						Component lZelle = lTable.prepareRenderer(lTable.getCellRenderer(i, j), i, j);
						lText.append(lZelle instanceof JLabel ? ((JLabel) lZelle).getText() : lTable.getValueAt(i, j)).append('|');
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
		// Pre-order: a container comes before its children, and callers that take get(0) or
		// get(pFeld) rely on that order.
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
		// The first JList found is taken as the left list. If several entries match, the last one
		// stays selected.
		JList<?> lListe = alle(pAuswahl, JList.class).get(0);
		for (int i = 0; i < lListe.getModel().getSize(); i++)
		{
			if (pEintrag.test(lListe.getModel().getElementAt(i)))
			{
				lListe.setSelectedIndex(i);
			}
		}
		// Fails before pressing the move button when no entry matched.
		assertTrue(lListe.getSelectedIndex() >= 0, "nichts zu waehlen");
		knopf(pAuswahl, ">").doClick();
	}

	/** Der sichtbare Dialog mit diesem Titel(anfang) */
	private static JDialog dialog(String pTitel)
	{
		// Polls until CareMasken.dialog finds the dialog, so it can be called right after a
		// klickeSpaeter.
		return warteAuf(() -> CareMasken.dialog(pTitel));
	}

	/** Setzt die Felder (Name, Wert, ...) wie eine Eingabe */
	private static void eingeben(BasicPanel pPanel, Object... pWerte) throws Exception
	{
		CareMasken.im(() -> {
			// Values come in name/value pairs, so i steps by two; an odd count ends in an
			// ArrayIndexOutOfBoundsException. The "eingabe" action after every field imitates a
			// user entry before the next field is set.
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
		// Looking up and checking the button happens inside im, while the click itself is handed
		// to CareMasken.klickeSpaeter, so a modal dialog it opens does not hold up this call.
		CareMasken.klickeSpaeter(CareMasken.im(() -> {
			AbstractButton lKnopf = knopf(pContainer, pText);
			// The current messages go into the failure text to show why the button is missing or
			// disabled.
			assertTrue(lKnopf != null && lKnopf.isEnabled(), pText + ": " + CareMasken.meldungen());
			return lKnopf;
		}));
	}

	private static void klicke(Container pContainer, String pText) throws Exception
	{
		CareMasken.im(() -> {
			AbstractButton lKnopf = knopf(pContainer, pText);
			assertTrue(lKnopf != null && lKnopf.isEnabled(), pText + ": " + CareMasken.meldungen());
			// Clicked directly, so use this only for buttons that do not open a modal dialog.
			lKnopf.doClick();
			return null;
		});
	}

	private static <T> T warteAuf(Callable<T> pWert)
	{
		try
		{
			// Checked exceptions of pWert are wrapped for CareMasken.warte, and any failure of the
			// wait becomes an AssertionError, so callers need no throws clause. Callers return
			// null for "not yet" and Boolean.TRUE or the wanted object once ready.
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
		// The port the service actually listens on is only known after it started.
		String lUrl = "https://localhost:" + sService.getPort();
		eingeben(lPanel, "TISERVICEURL", lUrl);
		klicke(lPanel, "Speichern");
		// Reads the saved URL back from the database, not from the panel.
		assertEquals(lUrl, TiServiceConfiguration.queryTiServiceConfiguration().getURL(), CareMasken.meldungen());

		klicke(lPanel, "Verbindung testen");
		// Success means the OK label is visible and the failure label is hidden; a missing label
		// throws inside im.
		assertTrue(CareMasken.im(() -> label(lPanel, "OK!").isVisible() && !label(lPanel, "Fehlgeschlagen!").isVisible()), CareMasken.meldungen());
	}

	private static TiKonnektorConfiguration konnektor() throws Exception
	{
		// The stored Konnektor configuration, read through the mask's own connection.
		return TiKonnektorConfiguration.queryKonnektorConfiguration(sController.getDanConnection());
	}

	@Test
	@Order(2)
	void konnektorAnlegenAendernKennwortBleibtDiensteGelistet() throws Exception
	{
		BasicPanel lPanel = register("Konnektor");
		// Password authentication, so both user name and password are stored.
		eingeben(lPanel, "HOST", "konnektor", "PORT", 443L, "USESSL", DanBoolBit.TRUE, "AUTHENTICATION", AuthenticationType.USERNAMEANDPASSWORD,
				"USERNAME", "heim", "PASSWORD", "geheim");
		klicke(lPanel, "Speichern");
		assertEquals("geheim", konnektor().getValue("PASSWORD"), CareMasken.meldungen());
		// Waits until the service table lists CardService, the one service declared in the JSON
		// configuration.
		warteAuf(() -> CareMasken.im(() -> tabellen(lPanel)).contains("CardService") ? Boolean.TRUE : null);

		// geaendert (PUT): das Kennwort, das nicht geaendert wurde, bleibt
		eingeben(lPanel, "HOST", "konnektor.heim");
		klicke(lPanel, "Speichern");
		assertEquals("konnektor.heim", konnektor().getValue("HOST"), CareMasken.meldungen());
		assertEquals("geheim", konnektor().getValue("PASSWORD"));
		// The mask must still allow changes to the Konnektor after the second save.
		assertTrue(sController.isModifyAllowedKonnektorConf());
	}

	private static TiAufrufKontext kontext() throws Exception
	{
		ArrayList<TiAufrufKontext> lKontexte = TiAufrufKontext.queryTiAufrufKontext(sController.getDanConnection());
		// Null when none is stored; callers dereference it at once, so they rely on test 3 having
		// saved one, and get(0) makes the first row the one checked.
		return lKontexte.isEmpty() ? null : lKontexte.get(0);
	}

	@Test
	@Order(3)
	void aufrufkontextMitKarteUndTerminal() throws Exception
	{
		BasicPanel lPanel = register("Aufrufkontexte");
		// "Neu" opens a modal input dialog, hence the deferred click.
		klickeSpaeter(lPanel, "Neu");
		BasicInputDialog lDialog = (BasicInputDialog) warteAuf(() -> sController.getCurrentDialog());
		CareMasken.im(() -> {
			// The workplace is prefilled with this host's name, the same name the terminal lists
			// in the service configuration.
			assertEquals(DanNetwork.getHostName(), lDialog.getPanel().getBasicField("ARBEITSPLATZ").getValue());
			lDialog.getPanel().setBasicFieldsPreferredValue("MANDANT", "Mandant1");
			lDialog.getPanel().actionPerformed(new ActionEvent(lDialog.getPanel(), 0, "eingabe"));
			// Save and close run in the same im call, so the dialog is done before the mask is
			// checked.
			CareMasken.knopf(lDialog.getDialog(), "Speichern").doClick();
			CareMasken.knopf(lDialog.getDialog(), "Schließen").doClick();
			return null;
		});
		// The mask's save button only becomes usable once the new context has reached the panel.
		warteAuf(() -> CareMasken.im(() -> knopf(lPanel, "Speichern").isEnabled()) ? Boolean.TRUE : null);
		klicke(lPanel, "Speichern");
		assertEquals("Mandant1", kontext().getValue("MANDANT"), CareMasken.meldungen());

		// Kartenterminals und Karten des Arbeitsplatzes lesen, die SMC-B dem Aufrufkontext geben
		klickeSpaeter(lPanel, "Kartenterminals neu lesen");
		// Polls the database until a card for terminal CT1 has been stored by the read.
		warteAuf(() -> TiCard.queryCardByTerminal(sController.getDanConnection(), "CT1").isEmpty() ? null : Boolean.TRUE);
		// Waits for exactly one context row; after test 3 there is just this one.
		JTable lTabelle = warteAuf(() -> CareMasken.im(() -> {
			JTable lTable = CareMasken.suche((Container) CareMasken.finde(lPanel, "AufrufKontextTable"), JTable.class);
			return lTable.getRowCount() == 1 ? lTable : null;
		}));
		CareMasken.im(() -> {
			// The column is found by its header and converted to a view index, so editing still
			// hits it if the columns are reordered.
			int lSpalte = lTabelle.getColumn("Smartcard").getModelIndex();
			assertTrue(lTabelle.editCellAt(0, lTabelle.convertColumnIndexToView(lSpalte)));
			((JComboBox<?>) lTabelle.getEditorComponent()).setSelectedIndex(0);
			// Editing is cancelled, not committed, and the ICCSN check below still expects the
			// card from index 0, so the combo selection itself must carry the change to the row.
			lTabelle.getCellEditor().cancelCellEditing();
			return null;
		});
		klicke(lPanel, "Speichern");
		assertEquals("80276001", kontext().getValue("ICCSN"), CareMasken.meldungen());
		String lZeile = warteAuf(() -> CareMasken.im(() -> tabellen(lPanel)));
		// The bars make sure the terminal product code appears as a whole cell.
		assertTrue(lZeile.contains("Haus Sonnenhof") && lZeile.contains("|Kartenterminal 1|"), lZeile);
	}

	@Test
	@Order(4)
	void pinStatusVerifizierenUndAendern() throws Exception
	{
		BasicPanel lPanel = register("PIN-Status");
		klicke(lPanel, "PIN-Status abfragen");
		// Waits until the card holder is listed and the verify button has been laid out with a
		// width, not just created.
		warteAuf(() -> CareMasken.im(() -> CareMasken.text(lPanel).contains("Haus Sonnenhof") && knopf(lPanel, "PIN verifizieren") != null
				&& knopf(lPanel, "PIN verifizieren").getWidth() > 0) ? Boolean.TRUE : null);
		assertTrue(CareMasken.im(() -> CareMasken.text(lPanel)).contains("Nicht verifiziert"), CareMasken.meldungen());

		// Eingaben am Terminal: 9999 (falsch), 1234 (richtig), dann alte 1234 und neue 4711
		StringBuilder lMeldungen = new StringBuilder();
		klickeSpaeter(lPanel, "PIN verifizieren");
		// Messages are appended across polls and the whole history is searched, not only the
		// latest call's result. The wrong first input leaves two attempts.
		warteAuf(() -> lMeldungen.append(CareMasken.meldungen()).indexOf("Sie haben noch 2 versuche.") >= 0 ? Boolean.TRUE : null);
		// The next click must wait until the wait dialog is gone and the button is back.
		warteAuf(() -> CareMasken.im(() -> knopf(lPanel, "PIN verifizieren") != null && CareMasken.dialog("Bitte warten") == null) ? Boolean.TRUE : null);
		// der neu gelesene Status zeigt, ob verifiziert bzw. geaendert wurde
		klickeSpaeter(lPanel, "PIN verifizieren");
		// The second input is the right PIN, and only then is "PIN ändern" offered.
		warteAuf(() -> CareMasken.im(() -> CareMasken.text(lPanel).contains("Verifiziert") && knopf(lPanel, "PIN ändern") != null) ? Boolean.TRUE : null);
		klickeSpaeter(lPanel, "PIN ändern");
		// The change uses the last two inputs, after which the status reads not verified again.
		warteAuf(() -> CareMasken.im(() -> CareMasken.text(lPanel).contains("Nicht verifiziert")) ? Boolean.TRUE : null);
	}

	/**
	 * Label and both server user names of the first mailbox; test 6 adds it as a recipient so the
	 * message comes back to this mailbox.
	 */
	private static final String HEIM = "heim@sonnenhof.kim.telematik";

	@Test
	@Order(5)
	void kimPostfachMitBenutzerUndAufrufkontextSpeichernUndPruefen() throws Exception
	{
		BasicPanel lPanel = register("KIM-Postfächer");
		eingeben(lPanel, "LABEL", HEIM, "RECEPTIONSERVERHOST", "kim.sonnenhof", "RECEPTIONSERVERPORT", 995L, "RECEPTIONSERVERUSERNAME", HEIM,
				"RECEPTIONSERVERPASSWORD", "pop", "SENDSERVERHOST", "kim.sonnenhof", "SENDSERVERPORT", 465L, "SENDSERVERUSERNAME", HEIM,
				"SENDSERVERPASSWORD", "smtp");
		// Only the current user is assigned to the mailbox.
		Long lIch = sController.getDanConnection().getCurrentUser().getId();
		CareMasken.im(() -> {
			waehle(CareMasken.suche(lPanel, MitarbeiterSelectionPanel.class), p -> ((Mitarbeiter) p).getId().equals(lIch));
			// The selection panel that is not the employee one is taken as the context selection,
			// and the context saved in test 3 is chosen by its MANDANT.
			waehle(alle(lPanel, DanSelectionPanel.class).stream().filter(p -> !(p instanceof MitarbeiterSelectionPanel)).findFirst().get(),
					p -> "Mandant1".equals(((TiAufrufKontext) p).getValue("MANDANT")));
			return null;
		});
		StringBuilder lMeldungen = new StringBuilder();
		klicke(lPanel, "Speichern");
		// Saving also checks the configuration; the test waits for its success message.
		warteAuf(() -> lMeldungen.append(CareMasken.meldungen()).indexOf("Die Konfiguration wurde erfolgreich überprüft.") >= 0 ? Boolean.TRUE : null);

		TiKimMailbox lPostfach = TiKimMailbox.queryMailBox(sController.getDanConnection()).get(0).getKimMailbox();
		assertEquals(HEIM, lPostfach.getLabel());
		TiKimMailboxConfiguration lKonfiguration = TiKimMailbox.queryKimMailBoxConfigurationByMailBoxId(lPostfach.getId());
		assertEquals("smtp", lKonfiguration.getValue("SENDSERVERPASSWORD"));
		// The context now points to this mailbox's configuration.
		assertEquals(lKonfiguration.getId(), ((TiKimMailboxConfiguration) kontext().getValue("KCTX_KMCF_ID")).getId());
		assertEquals(HEIM, CareMasken.im(() -> lPanel.getBasicField("LABEL").getValue()));

		// "Neu" leert die Maske: ein zweites Postfach (POST); der Aufrufkontext bleibt beim ersten
		klicke(lPanel, "Neu");
		assertNull(CareMasken.im(() -> lPanel.getBasicField("LABEL").getValue()));
		String lPdl = "pdl@sonnenhof.kim.telematik";
		eingeben(lPanel, "LABEL", lPdl, "RECEPTIONSERVERHOST", "kim.sonnenhof", "RECEPTIONSERVERPORT", 995L, "RECEPTIONSERVERUSERNAME", lPdl,
				"RECEPTIONSERVERPASSWORD", "pop", "SENDSERVERHOST", "kim.sonnenhof", "SENDSERVERPORT", 465L, "SENDSERVERUSERNAME", lPdl, "SENDSERVERPASSWORD", "smtp");
		klicke(lPanel, "Speichern");
		// Polls until the second mailbox has been stored for the current mandant.
		warteAuf(() -> TiKimMailbox.queryKimMailBoxCurrentMandant(false).size() == 2 ? Boolean.TRUE : null);
		// The second save must not move the context to the new mailbox.
		assertEquals(lKonfiguration.getId(), ((TiKimMailboxConfiguration) kontext().getValue("KCTX_KMCF_ID")).getId(), CareMasken.meldungen());

		// die Aufrufkontexte zeigen das Postfach
		BasicPanel lKontexte = register("Aufrufkontexte");
		// The context table renders the linked mailbox by its label.
		assertTrue(warteAuf(() -> CareMasken.im(() -> tabellen(lKontexte))).contains(HEIM));
	}

	private static ArrayList<TiKimMessage> nachrichten(String pBetreff) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(TiKimMessage.class);
		lQuery.setWhereClause("SUBJECT = ?", pBetreff);
		// Ordered by id, so index 0 is the message written first (the sent one) and index 1 the
		// copy received later.
		lQuery.addOrderByField("KMSG_ID");
		return lQuery.executeQuery();
	}

	private static ArrayList<TiKimMessageRecipient> empfaenger(TiKimMessage pNachricht) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(TiKimMessageRecipient.class);
		// Recipient rows whose message reference equals this message.
		lQuery.setWhereClause(TiKimMessageRecipient.KMRP_KMSG_ID + " = ?", pNachricht);
		return lQuery.executeQuery();
	}

	/**
	 * Sucht im Verzeichnis (Suchfeld pFeld: 0 E-Mail mit dem Knopf, 1 Nachname mit Enter; die Eingabe allein sucht nicht) und
	 * uebernimmt die Treffer pZeilen (leer: alle)
	 */
	private static void verzeichnis(Container pVerfassen, String pKnopf, int pFeld, String pSuche, int... pZeilen) throws Exception
	{
		// The button opens a modal directory dialog.
		klickeSpaeter(pVerfassen, pKnopf);
		JDialog lAuswahl = dialog("KIM-Adresse im Verzeichnis suchen");
		CareMasken.im(() -> {
			// The search mode is switched first; pFeld then picks the text field in container
			// order, so 0 and 1 depend on the layout of the dialog.
			knopf(lAuswahl, pFeld == 0 ? "E-Mail-Adresse" : "Name").doClick();
			JTextComponent lFeld = alle(lAuswahl, JTextComponent.class).get(pFeld);
			lFeld.setText(pSuche);
			JTable lTreffer = CareMasken.suche(lAuswahl, JTable.class);
			// Typing alone must not search, so the hit table is still empty here.
			assertEquals(0, lTreffer.getRowCount(), CareMasken.meldungen());
			if (pFeld == 0)
			{
				knopf(lAuswahl, "Suchen").doClick();
			}
			else
			{
				lFeld.dispatchEvent(new KeyEvent(lFeld, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			}
			// Both searches used here are expected to return exactly two rows.
			assertEquals(2, lTreffer.getRowCount(), CareMasken.meldungen());
			// All hits are taken unless rows are given; with pZeilen {0} only the first row stays
			// selected.
			lTreffer.selectAll();
			if (pZeilen.length > 0)
			{
				lTreffer.clearSelection();
				for (int lZeile : pZeilen)
				{
					lTreffer.addRowSelectionInterval(lZeile, lZeile);
				}
			}
			knopf(lAuswahl, "Übernehmen").doClick();
			return null;
		});
	}

	private static void anhang(Container pVerfassen, File pDatei) throws Exception
	{
		klickeSpaeter(pVerfassen, "Anhang addieren");
		JDialog lWahl = dialog("Anhang auswählen");
		CareMasken.im(() -> {
			JFileChooser lChooser = CareMasken.suche(lWahl, JFileChooser.class);
			lChooser.setSelectedFile(pDatei);
			// Approving the chooser closes the dialog as the open button would.
			lChooser.approveSelection();
			return null;
		});
		// Waits until the dialog is gone, so the next attachment dialog is not confused with this
		// one.
		warteAuf(() -> lWahl.isShowing() ? null : Boolean.TRUE);
	}

	/** Der offene Dialog "KIM-Nachricht verfassen" */
	private static KimMailVerfassenPanel verfassen() throws Exception
	{
		// Returns the panel inside the compose dialog once it is open; null while it is not yet
		// there keeps warteAuf polling.
		return warteAuf(() -> CareMasken.im(() -> CareMasken.dialog("KIM-Nachricht verfassen") == null ? null
				: CareMasken.suche(CareMasken.dialog("KIM-Nachricht verfassen"), KimMailVerfassenPanel.class)));
	}

	private static void schliesseVerfassen(KimMailVerfassenPanel pVerfassen) throws Exception
	{
		klicke(pVerfassen, "Abbrechen");
		// Waits until the dialog has closed, so the next verfassen does not find the old one.
		warteAuf(() -> CareMasken.dialog("KIM-Nachricht verfassen") == null ? Boolean.TRUE : null);
	}

	@Test
	@Order(6)
	void kimMailVerfassenSendenEmpfangenUndBearbeiten(@TempDir Path pDir) throws Exception
	{
		BasicPanel lPanel = register("KIM-Mail");
		CareMasken.im(() -> {
			// Selects the first mailbox in the list before composing.
			alle(lPanel, JList.class).get(0).setSelectedIndex(0);
			return null;
		});

		// verfassen: An aus dem Verzeichnis (E-Mail), Cc (Name), das eigene Postfach dazu; ein Anhang, einer zu gross
		klickeSpaeter(lPanel, "Neu");
		KimMailVerfassenPanel lVerfassen = verfassen();
		// To takes every hit of the address search; Cc takes only row 0 of the name search.
		verzeichnis(lVerfassen, "An:", 0, "praxis.kim");
		verzeichnis(lVerfassen, "Cc:", 1, "Muster", 0);
		// A four-byte file that stays within the attachment limit.
		Path lBefund = Files.write(pDir.resolve("befund.pdf"), new byte[] { 37, 80, 68, 70 });
		anhang(lVerfassen, lBefund.toFile());
		try (RandomAccessFile lGross = new RandomAccessFile(pDir.resolve("gross.bin").toFile(), "rw"))
		{
			// setLength creates a 25,000,000-byte file without writing its content.
			lGross.setLength(25_000_000);
		}
		anhang(lVerfassen, pDir.resolve("gross.bin").toFile());
		StringBuilder lMeldungen = new StringBuilder();
		// The large attachment is refused with the size message and is not added, which the button
		// check below confirms.
		warteAuf(() -> lMeldungen.append(CareMasken.meldungen()).indexOf("Alle Anhänge zusammen müssen kleiner als 25 MB sein.") >= 0 ? Boolean.TRUE : null);
		CareMasken.im(() -> {
			ArrayList<JTextComponent> lAdressen = alle(lVerfassen, JTextComponent.class);
			// Only the recipient fields are kept, in container order: To first, then Cc.
			lAdressen.removeIf(p -> !"Empfaenger".equals(p.getName()));
			// All directory hits are joined with semicolons.
			assertEquals("max.muster@praxis.kim.telematik;praxis@praxis.kim.telematik", lAdressen.get(0).getText());
			assertEquals("max.muster@praxis.kim.telematik", lAdressen.get(1).getText());
			// Adding this mailbox's own address is what makes the message arrive back in test 6's
			// receive step.
			lAdressen.get(0).setText(lAdressen.get(0).getText() + ";" + HEIM);
			lVerfassen.setBasicFieldsPreferredValue("SUBJECT", "Befund");
			lVerfassen.setBasicFieldsPreferredValue("TEXTBODY", "Der Befund liegt bei.");
			assertTrue(knopf(lVerfassen, "befund.pdf") != null && knopf(lVerfassen, "gross.bin") == null);
			knopf(lVerfassen, "Senden").doClick();
			return null;
		});
		TiKimMessage lGesendet = nachrichten("Befund").get(0);
		// Sending from the dialog only queues the message; nothing has left yet.
		assertEquals(MessageState.TOBESENT, lGesendet.getStatus(), CareMasken.meldungen());
		assertEquals(1, empfaenger(lGesendet).size());
		// The first stored part carries the name of the small attachment.
		assertEquals("befund.pdf", TiKimMessagePart.queryMessageParts(lGesendet, sController.getDanConnection()).get(0).getValue("FILENAME"));

		// Senden/Empfangen: gesendet, dann die Nachricht an das eigene Postfach empfangen (ungelesen)
		klicke(lPanel, "Senden/Empfangen");
		klicke(lPanel, "Senden/Empfangen");
		ArrayList<TiKimMessage> lNachrichten = nachrichten("Befund");
		// After the two rounds the original is sent and the second message with this subject is
		// the received copy.
		assertEquals(MessageState.SENT, lNachrichten.get(0).getStatus(), CareMasken.meldungen());
		TiKimMessage lEmpfangen = lNachrichten.get(1);
		assertEquals(MessageState.RECEIVED, lEmpfangen.getStatus());
		CareMasken.im(() -> {
			JTable lMails = alle(lPanel, JTable.class).get(0);
			for (int i = 0; i < lMails.getRowCount(); i++)
			{
				// Column 5 is compared with the RECEIVED state text; the last matching row stays
				// selected for the steps below.
				if (MessageState.RECEIVED.toString().equals(lMails.getValueAt(i, 5)))
				{
					lMails.setRowSelectionInterval(i, i);
				}
			}
			return null;
		});

		// gelesen / ungelesen
		klicke(lPanel, "Als gelesen markieren");
		// Marking toggles the UNREAD flag of the received copy's recipient row.
		assertEquals(DanBoolBit.FALSE, empfaenger(lEmpfangen).get(0).getValue(TiKimMessageRecipient.KMRP_UNREAD));
		klicke(lPanel, "Als ungelesen markieren");
		assertEquals(DanBoolBit.TRUE, empfaenger(lEmpfangen).get(0).getValue(TiKimMessageRecipient.KMRP_UNREAD));

		// antworten: an den Absender; weiterleiten: mit dem Anhang
		klickeSpaeter(lPanel, "Antworten");
		KimMailVerfassenPanel lAntwort = verfassen();
		CareMasken.im(() -> {
			// A reply goes to the sender, which is this mailbox.
			assertEquals(HEIM, alle(lAntwort, JTextComponent.class).stream().filter(p -> "Empfaenger".equals(p.getName())).findFirst().get().getText());
			assertEquals("Re: Befund", lAntwort.getBasicField("SUBJECT").getValue());
			return null;
		});
		// Each compose dialog is closed before the next one is opened, since verfassen finds
		// dialogs by title.
		schliesseVerfassen(lAntwort);
		klickeSpaeter(lPanel, "Weiterleiten");
		KimMailVerfassenPanel lWeiter = verfassen();
		CareMasken.im(() -> {
			assertEquals("WG: Befund", lWeiter.getBasicField("SUBJECT").getValue());
			// Forwarding keeps the attachment as a button in the compose panel.
			assertTrue(knopf(lWeiter, "befund.pdf") != null, CareMasken.meldungen());
			return null;
		});
		schliesseVerfassen(lWeiter);

		// loeschen
		klicke(lPanel, "Löschen");
		// Only the selected received copy (index 1) is marked deleted.
		assertEquals(MessageState.DELETED, nachrichten("Befund").get(1).getStatus());
	}

	@Test
	@Order(7)
	void kimKnopfDerWerkzeugleisteOeffnetDieTelematik() throws Exception
	{
		// A fresh login returns the main frame used for the toolbar.
		ApplicationFrame lFrame = CareMasken.anmelden();
		CareMasken.im(() -> {
			// The old mask is closed first, so the toolbar must open a new one.
			sController.displayClose();
			return null;
		});
		klicke(lFrame.getToolbar(), "KIM-Mail");
		// Waits for a Telematik controller that is not the old one.
		TelematikController lGeoeffnet = warteAuf(() -> lFrame.getController() instanceof TelematikController && lFrame.getController() != sController
				? (TelematikController) lFrame.getController() : null);
		// die neue Maske steht im Hauptfenster, mit einem gewaehlten Register
		assertTrue(CareMasken.im(() -> lGeoeffnet.getBasicPanel().isShowing() && lGeoeffnet.getBasicPanel().getTabSelected() != null));
	}

	@Test
	@Order(8)
	void stornierteKimPostfachWiederherstellen() throws Exception
	{
		// Later helpers must act on the mask of this login, so the shared controller is replaced.
		sController = (TelematikController) CareMasken.anmelden().getController();
		TiKimMailbox lPostfach = TiKimMailbox.queryKimMailBoxCurrentMandant(false).get(0);
		// The mailbox is flagged deleted directly in the database, not through the mask.
		lPostfach.setValue("ISDELETED", DanBoolBit.TRUE);
		CareMasken.speichere(lPostfach);
		BasicPanel lPanel = register("KIM-Postfächer");
		klicke(lPanel, "Stornierte anzeigen");
		CareMasken.im(() -> {
			// Selecting the first cancelled mailbox is what shows the restore button.
			CareMasken.suche(CareMasken.suche(lPanel, KimMailboxNavigationTablePanel.class), JTable.class).setRowSelectionInterval(0, 0);
			return null;
		});
		assertTrue(CareMasken.im(() -> knopf(lPanel, "Stornierung aufheben").isShowing()));
		klicke(lPanel, "Stornierung aufheben");
		// Restoring brings the count back to the two mailboxes from test 5.
		assertEquals(2, TiKimMailbox.queryKimMailBoxCurrentMandant(false).size(), CareMasken.meldungen());
	}

	@Test
	@Order(9)
	void karteEinesKontextsOhneKartenWaehlen() throws Exception
	{
		sController = (TelematikController) CareMasken.anmelden().getController();
		// A copy of the first context with no id, so saving inserts a second row; its workplace
		// has no terminal in the service configuration and so no cards.
		TiAufrufKontext lOhneKarten = (TiAufrufKontext) kontext().clone();
		lOhneKarten.setId(null);
		lOhneKarten.setValue("ARBEITSPLATZ", "ohneKarten");
		CareMasken.speichere(lOhneKarten);
		BasicPanel lPanel = register("Aufrufkontexte");
		CareMasken.im(() -> {
			// Reloads the mask so the directly saved context appears in the table.
			sController.refreshBusinessObject();
			return null;
		});
		JTable lTabelle = warteAuf(() -> CareMasken.im(() -> {
			JTable lTable = CareMasken.suche((Container) CareMasken.finde(lPanel, "AufrufKontextTable"), JTable.class);
			return lTable.getRowCount() == 2 ? lTable : null;
		}));
		// die Karte des Kontexts ohne Karten (die letzte Zeile) leeren
		CareMasken.im(() -> {
			// Row 1 is the new context. The test passes as long as editing the cell and clearing
			// the combo to no selection throw nothing.
			assertTrue(lTabelle.editCellAt(1, lTabelle.convertColumnIndexToView(lTabelle.getColumn("Smartcard").getModelIndex())));
			((JComboBox<?>) lTabelle.getEditorComponent()).setSelectedIndex(-1);
			lTabelle.getCellEditor().cancelCellEditing();
			return null;
		});
	}
}
