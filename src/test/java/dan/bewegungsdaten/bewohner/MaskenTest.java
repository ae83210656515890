package dan.bewegungsdaten.bewohner;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import dan.application.Application;
import dan.application.ApplicationFrame;
import dan.controlling.basic.BasicController;
import dan.database.DanConnection;
import dan.gui.DanGuiEditElement;
import dan.gui.buttonpanel.DanDetailButtonPanel;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.stammdaten.businessObjects.Benutzergruppe;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.util.BenutzergruppenAutostartBit;
import dan.test.DanTestDatabase;
import dan.util.DanBit;

/**
 * Fuer die Tests der Masken: Anmeldung als ADMIN ueber den echten Dialog, eine Maske aus dem Menue "Masken" des
 * Hauptfensters oeffnen, Komponenten nach Namen finden, im Ereignis-Thread arbeiten, Rueckfragen beantworten.
 */
final class MaskenTest {

	/** Meldungen (Titel: Text) der Dialoge, die beantwortet wurden */
	static final List<String> sMeldungen = new ArrayList<>();
	private static String sAntwort = "Ja";
	private static DanConnection sOwner;

	private MaskenTest() {
	}

	static synchronized DanConnection datenbank() throws Exception {
		if (sOwner == null) {
			sOwner = DanTestDatabase.connect();
			// die Gruppe des ADMIN (die erste): nach der Anmeldung startet die Maske Bewohner (Stammblatt)
			Benutzergruppe lGruppe = (Benutzergruppe) BusinessObjectUtil.getBusinessObject(sOwner, Long.valueOf(1), Benutzergruppe.class);
			lGruppe.setValue(Benutzergruppe.BEGR_AUTOSTART, new DanBit(BenutzergruppenAutostartBit.sTouch + 1).getDanBit(BenutzergruppenAutostartBit.sStammblatt, true));
			TransactionHandler.save(sOwner, List.of(lGruppe), null);
			DanProgram.TulZZ2.setUp();
			new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.TulZZ2);
			DanProgram.TulZZ2.activate();
		}
		return sOwner;
	}

	/** Speichert in der Verbindung des angemeldeten Benutzers (nach anmelden()) */
	static void speichere(BusinessObject... pObjekte) throws Exception {
		TransactionHandler.save(Application.getInstance().getDanConnection(), List.of(pObjekte), null);
	}

	/** Anmelden (ADMIN), Mandant bestaetigen, Hauptfenster */
	static ApplicationFrame anmelden() throws Exception {
		datenbank();
		if (Application.isInstance() && Application.getInstance().getApplicationFrame() != null
				&& Application.getInstance().getApplicationFrame().isVisible()) {
			return Application.getInstance().getApplicationFrame();
		}
		EventQueue.invokeLater(Application::start);
		JDialog lLogin = warte(() -> dialog("Anmeldung"));
		setze(lLogin, "Handzeichen", "ADMIN");
		setze(lLogin, "Kennwort", "admin");
		klickeSpaeter((AbstractButton) finde(lLogin, "Anmelden"));
		JDialog lMandant = warte(() -> dialog("Mandant"));
		klickeSpaeter((AbstractButton) finde(lMandant, "OK"));
		ApplicationFrame lFrame = warte(() -> {
			ApplicationFrame lAppFrame = Application.isInstance() ? Application.getInstance().getApplicationFrame() : null;
			return lAppFrame != null && lAppFrame.isVisible() && !lMandant.isVisible() ? lAppFrame : null;
		});
		beantworteDialoge();
		return lFrame;
	}

	/** Das Hauptfenster nach der Anmeldung */
	static ApplicationFrame frame() {
		try {
			return anmelden();
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
	}

	/** Waehlt das Register pTitel des Hauptfensters (eine schon offene Maske) und liefert ihren Controller */
	static <C extends BasicController> C waehle(String pTitel, Class<C> pKlasse) throws Exception {
		ApplicationFrame lFrame = anmelden();
		return pKlasse.cast(warte(() -> {
			try {
				return im(() -> {
					StringBuilder lTitel = new StringBuilder();
					for (int i = 0; i < lFrame.getDanBasicDisplayTab().getTabCount(); i++) {
						lTitel.append(lFrame.getDanBasicDisplayTab().getTitleAt(i)).append(';');
						if (lFrame.getDanBasicDisplayTab().getTitleAt(i).startsWith(pTitel)) {
							lFrame.getDanBasicDisplayTab().setSelectedIndex(i);
						}
					}
					sLetzteRegister = lTitel.toString() + " aktiv: " + lFrame.getController();
					return pKlasse.isInstance(lFrame.getController()) ? lFrame.getController() : null;
				});
			} catch (Exception pEx) {
				throw new IllegalStateException(pEx);
			}
		}));
	}

	static String sLetzteRegister;

	/** Oeffnet die Maske pTitel aus dem Menue "Masken" und liefert ihren Controller */
	static <C extends BasicController> C oeffne(String pTitel, Class<C> pKlasse) throws Exception {
		ApplicationFrame lFrame = anmelden();
		im(() -> {
			for (int i = 0; i < lFrame.getJMenuBar().getMenuCount(); i++) {
				JMenu lMenu = lFrame.getJMenuBar().getMenu(i);
				for (int j = 0; lMenu != null && "Masken".equals(lMenu.getText()) && j < lMenu.getItemCount(); j++) {
					JMenuItem lItem = lMenu.getItem(j);
					if (lItem != null && pTitel.equals(lItem.getText())) {
						lItem.doClick();
						return null;
					}
				}
			}
			throw new AssertionError("Kein Menuepunkt " + pTitel);
		});
		return pKlasse.cast(warte(() -> pKlasse.isInstance(lFrame.getController()) ? lFrame.getController() : null));
	}

	/** Beantwortet Rueckfragen (JOptionPane) der Masken mit pAntwort und merkt sich ihren Text */
	static void antworte(String pAntwort) {
		sAntwort = pAntwort;
	}

	private static void beantworteDialoge() {
		Thread lThread = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(100);
					EventQueue.invokeAndWait(() -> {
						for (Window lWindow : Window.getWindows()) {
							if (lWindow instanceof JDialog && lWindow.isShowing()) {
								JOptionPane lPane = optionPane((Container) lWindow);
								if (lPane != null) {
									synchronized (sMeldungen) {
										sMeldungen.add(((JDialog) lWindow).getTitle() + ": " + text((Container) lWindow));
									}
									AbstractButton lKnopf = knopf((Container) lWindow, sAntwort);
									if (lKnopf == null) {
										lKnopf = knopf((Container) lWindow, "OK");
									}
									if (lKnopf != null) {
										lKnopf.doClick();
									} else {
										lWindow.dispose();
									}
								}
							}
						}
					});
				} catch (Exception pEx) {
					return;
				}
			}
		}, "Rueckfragen");
		lThread.setDaemon(true);
		lThread.start();
	}

	/** Die Meldungen seit dem letzten Aufruf */
	static String meldungen() {
		synchronized (sMeldungen) {
			String lText = String.join("\n", sMeldungen);
			sMeldungen.clear();
			return lText;
		}
	}

	private static JOptionPane optionPane(Container pContainer) {
		for (Component lComponent : pContainer.getComponents()) {
			if (lComponent instanceof JOptionPane) {
				return (JOptionPane) lComponent;
			}
			if (lComponent instanceof Container && optionPane((Container) lComponent) != null) {
				return optionPane((Container) lComponent);
			}
		}
		return null;
	}

	static AbstractButton knopf(Container pContainer, String pText) {
		for (Component lComponent : pContainer.getComponents()) {
			if (lComponent instanceof AbstractButton && pText.equals(((AbstractButton) lComponent).getText())) {
				return (AbstractButton) lComponent;
			}
			if (lComponent instanceof Container) {
				AbstractButton lKnopf = knopf((Container) lComponent, pText);
				if (lKnopf != null) {
					return lKnopf;
				}
			}
		}
		return null;
	}

	static JDialog dialog(String pTitel) {
		for (Window lWindow : Window.getWindows()) {
			if (lWindow instanceof JDialog && lWindow.isShowing() && ((JDialog) lWindow).getTitle().contains(pTitel)) {
				return (JDialog) lWindow;
			}
		}
		return null;
	}

	static <T> T warte(Supplier<T> pBedingung) throws Exception {
		long lEnde = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
		while (System.nanoTime() < lEnde) {
			T lWert = pBedingung.get();
			if (lWert != null) {
				return lWert;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Zeitueberschreitung " + meldungen() + " " + sLetzteRegister);
	}

	/** Fuehrt pArbeit im Ereignis-Thread aus und liefert ihr Ergebnis */
	static <T> T im(Callable<T> pArbeit) throws Exception {
		AtomicReference<T> lErgebnis = new AtomicReference<>();
		AtomicReference<Exception> lFehler = new AtomicReference<>();
		EventQueue.invokeAndWait(() -> {
			try {
				lErgebnis.set(pArbeit.call());
			} catch (Exception pEx) {
				lFehler.set(pEx);
			}
		});
		if (lFehler.get() != null) {
			throw lFehler.get();
		}
		return lErgebnis.get();
	}

	/** Die Komponente mit dem Namen pName in pContainer */
	static Component finde(Container pContainer, String pName) {
		for (Component lComponent : pContainer.getComponents()) {
			if (pName.equals(lComponent.getName())) {
				return lComponent;
			}
			if (lComponent instanceof Container) {
				Component lFound = finde((Container) lComponent, pName);
				if (lFound != null) {
					return lFound;
				}
			}
		}
		return null;
	}

	static void setze(Container pContainer, String pName, String pText) throws Exception {
		im(() -> {
			((JTextComponent) finde(pContainer, pName)).setText(pText);
			return null;
		});
	}

	/** Der Knopf pNr (0 Neu, 1 Speichern, 2 Abbrechen, 3 Loeschen, 4 Drucken) der ersten Knopfleiste in pContainer */
	static AbstractButton knopf(Container pContainer, int pNr) {
		DanDetailButtonPanel lLeiste = leiste(pContainer);
		if (lLeiste == null) {
			throw new AssertionError("Keine Knopfleiste");
		}
		ArrayList<AbstractButton> lKnoepfe = new ArrayList<>();
		for (Component lComponent : lLeiste.getComponents()) {
			if (lComponent instanceof AbstractButton) {
				lKnoepfe.add((AbstractButton) lComponent);
			}
		}
		return lKnoepfe.get(pNr);
	}

	private static DanDetailButtonPanel leiste(Container pContainer) {
		for (Component lComponent : pContainer.getComponents()) {
			if (lComponent instanceof DanDetailButtonPanel) {
				return (DanDetailButtonPanel) lComponent;
			}
			if (lComponent instanceof Container) {
				DanDetailButtonPanel lLeiste = leiste((Container) lComponent);
				if (lLeiste != null) {
					return lLeiste;
				}
			}
		}
		return null;
	}

	/** Klickt pKnopf im Ereignis-Thread (Rueckfragen beantwortet der Waechter) */
	static void klicke(AbstractButton pKnopf) throws Exception {
		im(() -> {
			pKnopf.doClick();
			return null;
		});
	}

	/** Setzt den Wert des Eingabeelements pName (Text oder DanGuiEditElement) in pContainer */
	static void wert(Container pContainer, String pName, Object pWert) throws Exception {
		im(() -> {
			Component lFeld = finde(pContainer, pName);
			if (lFeld instanceof DanGuiEditElement) {
				((DanGuiEditElement) lFeld).setPreferredValue(pWert);
			} else if (lFeld instanceof JTextComponent) {
				((JTextComponent) lFeld).setText(String.valueOf(pWert));
			} else {
				throw new AssertionError("Kein Feld " + pName);
			}
			return null;
		});
	}

	static void klickeSpaeter(AbstractButton pKnopf) {
		EventQueue.invokeLater(pKnopf::doClick);
	}

	static String text(Container pContainer) {
		StringBuilder lText = new StringBuilder();
		for (Component lComponent : pContainer.getComponents()) {
			if (lComponent instanceof JLabel) {
				lText.append(((JLabel) lComponent).getText()).append(' ');
			} else if (lComponent instanceof JTextComponent) {
				lText.append(((JTextComponent) lComponent).getText()).append(' ');
			} else if (lComponent instanceof Container) {
				lText.append(text((Container) lComponent));
			}
		}
		return lText.toString();
	}
}
