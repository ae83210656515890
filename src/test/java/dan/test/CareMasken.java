/*
 * Drives the program's Swing windows from test code. datenbank connects and activates the program
 * once. anmelden starts the application, clicks through the login and Mandant dialogs and returns
 * the main frame. oeffne clicks a mask in the "Masken" menu and waits for its controller.
 * Component work runs on the event thread through im, which blocks until it finishes, or is queued
 * with invokeLater when a click opens a modal dialog, while warte polls from the calling thread.
 * After login a daemon thread answers every showing JOptionPane dialog with the button text in
 * sAntwort and records each title and text for meldungen to drain.
 */
package dan.test;

import dan.application.Application;
import dan.application.ApplicationFrame;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.database.DanConnection;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.Geschlecht;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * Fuer die Tests der Pflege-Masken: Anmeldung als ADMIN ueber den Anmeldedialog, Masken aus dem Menue "Masken" des
 * Hauptfensters, Arbeit im Ereignis-Thread, Komponenten nach Namen; Rueckfragen (JOptionPane) beantwortet ein Thread
 * mit der eingestellten Antwort.
 */
public final class CareMasken {

	/**
	 * Shared between the answering thread and the test threads, and every access locks the list
	 * itself.
	 */
	private static final List<String> sMeldungen = new ArrayList<>();
	/**
	 * Volatile because antworte writes it from a test thread while beantworte reads it on each
	 * pass of its loop.
	 */
	private static volatile String sAntwort = "Ja";
	/**
	 * Null until the first datenbank call, then the same connection is returned to every later
	 * caller.
	 */
	private static DanConnection sOwner;

	private CareMasken() {
	}

	/**
	 * Synchronized so that two first calls cannot both connect and set up the program; a null
	 * sOwner is the only sign that setup is still pending.
	 */
	public static synchronized DanConnection datenbank() throws Exception {
		if (sOwner == null) {
			sOwner = DanTestDatabase.connect();
			// Set up TulZZ2, install the old-style framework handler for it, and activate it, in
			// this order and only on the first call.
			DanProgram.TulZZ2.setUp();
			new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.TulZZ2);
			DanProgram.TulZZ2.activate();
		}
		return sOwner;
	}

	/** Anmelden (ADMIN), Mandant bestaetigen; das Hauptfenster */
	public static synchronized ApplicationFrame anmelden() throws Exception {
		// Makes sure the database and program are ready before the application is started.
		datenbank();
		// A visible main frame means a session already exists, so repeated calls from several
		// tests reuse it instead of logging in again.
		if (Application.isInstance() && Application.getInstance().getApplicationFrame() != null && Application.getInstance().getApplicationFrame().isVisible()) {
			return Application.getInstance().getApplicationFrame();
		}
		// Queued with invokeLater so that a modal login dialog cannot block this thread; warte
		// then polls for the dialog.
		EventQueue.invokeLater(Application::start);
		// dialog matches by title substring, and warte retries every 100 ms for up to 30 s.
		JDialog lLogin = warte(() -> dialog("Anmeldung"));
		// Only sets text on the event thread and waits for it; nothing here opens a dialog, so
		// blocking is harmless.
		im(() -> {
			((JTextComponent) finde(lLogin, "Handzeichen")).setText("ADMIN");
			((JTextComponent) finde(lLogin, "Kennwort")).setText("admin");
			return null;
		});
		// The click is queued, as klickeSpaeter does, so the Mandant dialog it leads to cannot
		// block this thread.
		EventQueue.invokeLater(((AbstractButton) finde(lLogin, "Anmelden"))::doClick);
		JDialog lMandant = warte(() -> dialog("Mandant"));
		EventQueue.invokeLater(((AbstractButton) finde(lMandant, "OK"))::doClick);
		// The frame counts only once the Mandant dialog is no longer visible, so login is complete
		// when this returns.
		ApplicationFrame lFrame = warte(() -> Application.isInstance() && Application.getInstance().getApplicationFrame() != null
				&& Application.getInstance().getApplicationFrame().isVisible() && !lMandant.isVisible() ? Application.getInstance().getApplicationFrame() : null);
		// Started only after login, so the login and Mandant dialogs are handled by the clicks
		// above. As a daemon thread it does not keep the JVM alive.
		Thread lAntworten = new Thread(CareMasken::beantworte, "Rueckfragen");
		lAntworten.setDaemon(true);
		lAntworten.start();
		return lFrame;
	}

	/** Oeffnet die Maske pTitel aus dem Menue "Masken" des Hauptfensters; ihr Controller */
	public static <C extends BasicController> C oeffne(String pTitel, Class<C> pKlasse) throws Exception {
		// Every call goes through anmelden, which returns the existing frame after the first
		// login.
		ApplicationFrame lFrame = anmelden();
		im(() -> {
			// Scans every top-level menu, but the inner loop's condition stops at once for menus
			// not titled "Masken".
			for (int i = 0; i < lFrame.getJMenuBar().getMenuCount(); i++) {
				JMenu lMenu = lFrame.getJMenuBar().getMenu(i);
				for (int j = 0; lMenu != null && "Masken".equals(lMenu.getText()) && j < lMenu.getItemCount(); j++) {
					// getItem returns null for separators, so those entries are skipped.
					if (lMenu.getItem(j) != null && pTitel.equals(lMenu.getItem(j).getText())) {
						lMenu.getItem(j).doClick();
						return null;
					}
				}
			}
			// Reached only when no "Masken" item has text equal to pTitel.
			throw new AssertionError("Kein Menuepunkt " + pTitel);
		});
		// The controller is polled until it is an instance of pKlasse, so a different controller
		// class keeps waiting until the 30 s timeout.
		return pKlasse.cast(warte(() -> pKlasse.isInstance(lFrame.getController()) ? lFrame.getController() : null));
	}

	/** Ein Bewohner, vollstationaer aufgenommen seit 2020 */
	public static Bewohner bewohner(String pNachname, String pVorname) throws Exception {
		// Delegates with the full-time care type and the fixed admission date built here.
		return bewohner(pNachname, pVorname, PflegeartTyp.VOLLSTATIONAEREPFLEGE, new DanDate(1, 1, 2020));
	}

	/** Ein Bewohner, aufgenommen mit einer (neuen) Pflegeart des Typs seit pVon */
	public static Bewohner bewohner(String pNachname, String pVorname, PflegeartTyp pTyp, DanDate pVon) throws Exception {
		// Each call creates a new Pflegeart named after the type's toString, so two calls give two
		// care types with the same name.
		Pflegeart lPflegeart = new Pflegeart();
		lPflegeart.setValue(Pflegeart.PFLA_BEZEICHNUNG, pTyp.toString());
		lPflegeart.setValue(Pflegeart.PFLA_ART, pTyp);
		Bewohner lBewohner = new Bewohner();
		lBewohner.setNachname(pNachname);
		lBewohner.setVorname(pVorname);
		lBewohner.setGeburtsdatum(new DanDate(3, 5, 1940));
		lBewohner.setValue("PERS_GESCHLECHT", Geschlecht.WEIBLICH);
		lBewohner.setValue("PERS_LASTSCHR_KZ", Boolean.FALSE);
		// Care type and resident are saved first, so both exist before the Aufnahmehistorie that
		// refers to them is saved.
		speichere(lPflegeart, lBewohner);
		Aufnahmehistorie lAufnahme = new Aufnahmehistorie();
		lAufnahme.setBewohner(lBewohner);
		lAufnahme.setPflegeart(lPflegeart);
		lAufnahme.setGueltigVon(pVon);
		lAufnahme.setValue(Aufnahmehistorie.AUHI_BEWERBER_KZ, Boolean.FALSE);
		speichere(lAufnahme);
		return lBewohner;
	}

	public static void speichere(BusinessObject... pObjekte) throws Exception {
		// Uses the running application's connection, otherwise the test connection from datenbank.
		TransactionHandler.save(Application.isInstance() ? Application.getInstance().getDanConnection() : datenbank(), List.of(pObjekte), null);
	}

	/** Antwort auf die folgenden Rueckfragen (Text des Knopfs, z.B. "Ja" oder "Nein"; sonst "OK") */
	public static void antworte(String pAntwort) {
		// Holds for all later dialogs until it is changed. Set it before the action that shows the
		// question, because the answerer looks every 100 ms.
		sAntwort = pAntwort;
	}

	/** Die beantworteten Meldungen (Titel: Text) seit dem letzten Aufruf */
	public static String meldungen() {
		// Joined and cleared under one lock, so a message the answerer adds in between is neither
		// lost nor returned twice.
		synchronized (sMeldungen) {
			String lText = String.join("\n", sMeldungen);
			sMeldungen.clear();
			return lText;
		}
	}

	/**
	 * Each pass sleeps 100 ms and then inspects every window on the event thread.
	 */
	private static void beantworte() {
		while (true) {
			try {
				Thread.sleep(100);
				EventQueue.invokeAndWait(() -> {
					for (Window lWindow : Window.getWindows()) {
						// Only showing dialogs with a JOptionPane somewhere in their tree are
						// answered; other dialogs are left open.
						if (lWindow instanceof JDialog && lWindow.isShowing() && suche((Container) lWindow, JOptionPane.class) != null) {
							synchronized (sMeldungen) {
								sMeldungen.add(((JDialog) lWindow).getTitle() + ": " + text((Container) lWindow));
							}
							// Prefers the button labelled sAntwort, falls back to "OK", and
							// disposes the dialog if neither exists. For example, with sAntwort
							// "Nein" a message offering only OK is confirmed with OK.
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
				});
			} catch (InterruptedException pEx) {
				// Interruption ends the thread, but nothing in this class interrupts it.
				return;
			} catch (Exception pEx) {
				// eine Meldung, die waehrenddessen verschwand: weiter antworten, sonst bliebe der naechste modale Dialog offen
			}
		}
	}

	/**
	 * Returns the first showing JDialog whose title contains pTitel, or null, which warte treats
	 * as "not yet".
	 */
	public static JDialog dialog(String pTitel) {
		for (Window lWindow : Window.getWindows()) {
			if (lWindow instanceof JDialog && lWindow.isShowing() && ((JDialog) lWindow).getTitle() != null && ((JDialog) lWindow).getTitle().contains(pTitel)) {
				return (JDialog) lWindow;
			}
		}
		return null;
	}

	public static <T> T warte(Supplier<T> pBedingung) throws Exception {
		// The deadline is 30 s after the call. On timeout the AssertionError carries the messages
		// collected so far, and meldungen clears them.
		long lEnde = System.currentTimeMillis() + 30_000;
		while (System.currentTimeMillis() < lEnde) {
			T lWert = pBedingung.get();
			if (lWert != null) {
				return lWert;
			}
			// Sleeps on the caller's thread; calling warte on the event thread would stop that
			// thread from doing the work being waited for.
			Thread.sleep(100);
		}
		throw new AssertionError("Zeitueberschreitung; Meldungen: " + meldungen());
	}

	/** Die Felder des Dialogs, sobald sein Controller der Klasse pKlasse das Fenster fuehrt */
	public static BasicPanel felder(Class<? extends BasicController> pKlasse) throws Exception {
		// Polls the frame's controller like oeffne does, but returns its BasicPanel.
		return warte(() -> pKlasse.isInstance(Application.getInstance().getApplicationFrame().getController())
				? Application.getInstance().getApplicationFrame().getController().getBasicPanel() : null);
	}

	/** Fuehrt pArbeit im Ereignis-Thread aus; ihr Ergebnis */
	public static <T> T im(Callable<T> pArbeit) throws Exception {
		// The holders carry the result and any checked exception out of the Runnable, which can
		// return or throw neither.
		AtomicReference<T> lErgebnis = new AtomicReference<>();
		AtomicReference<Exception> lFehler = new AtomicReference<>();
		EventQueue.invokeAndWait(() -> {
			try {
				lErgebnis.set(pArbeit.call());
			} catch (Exception pEx) {
				lFehler.set(pEx);
			}
		});
		// Rethrown on the caller's thread so the test sees the original exception. Errors thrown
		// by pArbeit are not caught here and come out of invokeAndWait as an
		// InvocationTargetException.
		if (lFehler.get() != null) {
			throw lFehler.get();
		}
		return lErgebnis.get();
	}

	/** Klickt pKnopf spaeter im Ereignis-Thread (fuer Knoepfe, die modale Dialoge oeffnen) */
	public static void klickeSpaeter(AbstractButton pKnopf) {
		// Returns at once while the click runs later on the event thread, so follow it with warte
		// to see the effect.
		EventQueue.invokeLater(pKnopf::doClick);
	}

	/**
	 * Depth-first search by name in which a matching container is returned before its children are
	 * searched; null if nothing matches.
	 */
	public static Component finde(Container pContainer, String pName) {
		for (Component lComponent : pContainer.getComponents()) {
			if (pName.equals(lComponent.getName())) {
				return lComponent;
			}
			if (lComponent instanceof Container) {
				Component lGefunden = finde((Container) lComponent, pName);
				if (lGefunden != null) {
					return lGefunden;
				}
			}
		}
		return null;
	}

	/**
	 * The same walk as finde, but matching by class; beantworte uses it to detect a JOptionPane.
	 */
	public static <T extends Component> T suche(Container pContainer, Class<T> pKlasse) {
		for (Component lComponent : pContainer.getComponents()) {
			if (pKlasse.isInstance(lComponent)) {
				return pKlasse.cast(lComponent);
			}
			if (lComponent instanceof Container) {
				T lGefunden = suche((Container) lComponent, pKlasse);
				if (lGefunden != null) {
					return lGefunden;
				}
			}
		}
		return null;
	}

	/** Die erste Komponente, deren Name mit pPrefix beginnt */
	public static Component sucheName(Container pContainer, String pPrefix) {
		for (Component lComponent : pContainer.getComponents()) {
			// Components without a name are skipped, so the null check prevents a failing
			// startsWith.
			if (lComponent.getName() != null && lComponent.getName().startsWith(pPrefix)) {
				return lComponent;
			}
			if (lComponent instanceof Container) {
				Component lGefunden = sucheName((Container) lComponent, pPrefix);
				if (lGefunden != null) {
					return lGefunden;
				}
			}
		}
		return null;
	}

	/** Der erste Knopf mit dem Tooltip pTooltip */
	public static AbstractButton knopfMitTooltip(Container pContainer, String pTooltip) {
		for (Component lComponent : pContainer.getComponents()) {
			// The tooltip is matched by prefix, so a short pTooltip can hit an earlier button
			// whose tooltip merely begins with it.
			if (lComponent instanceof AbstractButton && ((AbstractButton) lComponent).getToolTipText() != null && ((AbstractButton) lComponent).getToolTipText().startsWith(pTooltip)) {
				return (AbstractButton) lComponent;
			}
			if (lComponent instanceof Container) {
				AbstractButton lKnopf = knopfMitTooltip((Container) lComponent, pTooltip);
				if (lKnopf != null) {
					return lKnopf;
				}
			}
		}
		return null;
	}

	public static AbstractButton knopf(Container pContainer, String pText) {
		for (Component lComponent : pContainer.getComponents()) {
			// Exact text match; calling equals on pText keeps buttons with null text from failing.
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

	/**
	 * Collects label and text-field contents in depth-first order, each followed by a space.
	 * Labels and text components are not searched further.
	 */
	public static String text(Container pContainer) {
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
