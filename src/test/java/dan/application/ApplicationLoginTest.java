/*
 * Drives the real login flow through Swing from the test thread. The application is started on the
 * event thread, and each step finds a showing dialog by title, fills or clicks components by their
 * component name, then polls for the next expected window. A wrong password must leave the login
 * dialog open with a failure text. The right password leads through the Mandant dialog to the main
 * frame. Logout must bring the login dialog back, with the frame hidden and no live connection.
 */
package dan.application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.test.DanTestDatabase;

/** Start, Anmeldung ueber den echten Dialog (falsches Kennwort abgewiesen), Mandantenwahl, Hauptfenster, Abmelden. */
class ApplicationLoginTest {

	@BeforeAll
	static void setUp() throws Exception {
		DanTestDatabase.connect().disconnect();
		DanProgram.TulZZ2.setUp();
		new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.TulZZ2);
		DanProgram.TulZZ2.activate();
	}

	@Test
	void anmeldenMandantHauptfensterAbmelden() throws Exception {
		EventQueue.invokeLater(Application::start);
		JDialog lLogin = warte(() -> dialog("Anmeldung"));
		setText(lLogin, "Handzeichen", "ADMIN");
		setText(lLogin, "Kennwort", "falsch");
		klick(lLogin, "Anmelden");
		// Boolean.TRUE turns the condition into a non-null value for warte. The poll ends as soon
		// as any label in the dialog contains the failure word.
		warte(() -> text(lLogin).contains("fehlgeschlagen") ? Boolean.TRUE : null);
		assertTrue(lLogin.isVisible());

		setText(lLogin, "Kennwort", "admin");
		klick(lLogin, "Anmelden");
		JDialog lMandant = warte(() -> dialog("Mandant"));
		klick(lMandant, "OK");
		// The frame only counts once the Mandant dialog has also gone, so the OK click has been
		// handled before the title is read.
		ApplicationFrame lFrame = warte(() -> {
			ApplicationFrame lAppFrame = Application.getInstance().getApplicationFrame();
			return lAppFrame != null && lAppFrame.isVisible() && !lMandant.isVisible() ? lAppFrame : null;
		});
		String lTitel = lFrame.getTitle();
		assertTrue(lTitel.contains("Administrator") && lTitel.contains("nicht registriert"), lTitel);

		EventQueue.invokeLater(lFrame::logout);
		JDialog lWieder = warte(() -> dialog("Anmeldung"));
		assertFalse(lFrame.isVisible());
		assertTrue(lWieder.isVisible());
		// Passes when the connection is either gone or no longer connected.
		assertFalse(Application.getInstance().getDanConnection() != null && Application.getInstance().getDanConnection().isConnected());
	}

	private static JDialog dialog(String pTitel) {
		for (Window lWindow : Window.getWindows()) {
			// Only showing JDialogs count, matched by a part of the title. The first match in
			// Window.getWindows order is returned.
			if (lWindow instanceof JDialog && lWindow.isShowing() && ((JDialog) lWindow).getTitle().contains(pTitel)) {
				return (JDialog) lWindow;
			}
		}
		return null;
	}

	private static <T> T warte(Supplier<T> pBedingung) throws Exception {
		// Polls every 100 ms for up to 30 seconds and returns the first non-null value. nanoTime
		// is used so that wall-clock changes do not shorten or stretch the wait. On timeout the
		// AssertionError fails the test.
		long lEnde = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
		while (System.nanoTime() < lEnde) {
			T lWert = pBedingung.get();
			if (lWert != null) {
				return lWert;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Zeitueberschreitung");
	}

	private static Component find(Container pContainer, String pName) {
		for (Component lComponent : pContainer.getComponents()) {
			// Depth-first search by Component.getName, not by visible text. It returns the first
			// match, or null when no component has that name.
			if (pName.equals(lComponent.getName())) {
				return lComponent;
			}
			if (lComponent instanceof Container) {
				Component lFound = find((Container) lComponent, pName);
				if (lFound != null) {
					return lFound;
				}
			}
		}
		return null;
	}

	private static void setText(JDialog pDialog, String pName, String pText) throws Exception {
		// invokeAndWait ensures the text is set on the event thread before the test queues its
		// next step.
		EventQueue.invokeAndWait(() -> ((JTextComponent) find(pDialog.getContentPane(), pName)).setText(pText));
	}

	private static void klick(JDialog pDialog, String pName) {
		// Uses invokeLater so the test thread is not held while the click's handler runs, for
		// example if it shows a modal dialog, and can go on polling.
		EventQueue.invokeLater(() -> ((AbstractButton) find(pDialog.getContentPane(), pName)).doClick());
	}

	private static String text(Container pContainer) {
		StringBuilder lText = new StringBuilder();
		for (Component lComponent : pContainer.getComponents()) {
			// JLabel is itself a Container. Checking it first means labels are read as text and
			// not searched as containers.
			if (lComponent instanceof JLabel) {
				lText.append(((JLabel) lComponent).getText()).append('\n');
			} else if (lComponent instanceof Container) {
				lText.append(text((Container) lComponent));
			}
		}
		return lText.toString();
	}
}
