/*
 * Checks that an exception thrown while a mask loads its data is both shown in a dialog and
 * written to the program's log file. FehlerController's model throws from queryData. The test sets
 * up the TulZZ2 program with dan.log.dir pointed at a temporary folder and starts the mask as a
 * dialog on the event thread. It then polls the open windows for a dialog whose text names the
 * error, and finally reads the log file.
 */
package dan.controlling.errorInfoHandling;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import dan.application.Application;
import dan.application.ApplicationProgrammLauncher;
import dan.controlling.AbstractController;
import dan.controlling.DanController.DISPLAY_TYPE;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.database.DanConnection;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.test.DanTestDatabase;

/** Ein Fehler in einer Maske erreicht ErrorHandling: er wird angezeigt und protokolliert. */
class ErrorHandlingTest {

	/** Maske, deren Daten nicht gelesen werden koennen */
	public static class FehlerController extends BasicController {
		public FehlerController() {
			super(AbstractController.getResourcesAbstract());
		}

		@Override
		protected BasicModel buildModel() throws Exception {
			return new BasicModel(this, resources) {
				@Override
				public ArrayList queryData() {
					throw new IllegalStateException("Testfehler in der Maske");
				}
			};
		}
	}

	@Test
	void fehlerInMaskeWirdAngezeigtUndProtokolliert() throws Exception {
		Path lLogDir = Files.createTempDirectory("dan-log");
		// The log directory is set before the program is set up and activated.
		System.setProperty("dan.log.dir", lLogDir.toString());
		DanTestDatabase.connect().disconnect();
		DanProgram.TulZZ2.setUp();
		new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.TulZZ2);
		DanProgram.TulZZ2.activate();
		DanConnection lConnection = DanConnection.getDanConnection();
		lConnection.connect("ADMIN", "ADMIN");
		Application.getInstance(lConnection);

		// The mask is started later on the event thread, leaving this thread free to poll for the
		// error dialog.
		EventQueue.invokeLater(() -> ApplicationProgrammLauncher.start(FehlerController.class, null, null, null, DISPLAY_TYPE.DIALOG, null));
		JDialog lMeldung = null;
		// Polls every 100 ms for up to 30 seconds; the loop ends as soon as a showing dialog
		// containing the message has been found.
		long lEnde = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
		while (lMeldung == null && System.nanoTime() < lEnde) {
			for (Window lWindow : Window.getWindows()) {
				if (lWindow instanceof JDialog && lWindow.isShowing() && text((JDialog) lWindow).contains("Testfehler in der Maske")) {
					lMeldung = (JDialog) lWindow;
				}
			}
			Thread.sleep(100);
		}
		assertTrue(lMeldung != null, "keine Fehlermeldung angezeigt");
		// The log file is named after the program and lies in the directory given by dan.log.dir.
		String lLog = Files.readString(lLogDir.resolve(DanProgram.TulZZ2.getProgrammName() + ".log"));
		assertTrue(lLog.contains("Testfehler in der Maske"), lLog);
		// The dialog is disposed on the event thread.
		EventQueue.invokeAndWait(lMeldung::dispose);
	}

	/**
	 * Collects the text of all labels and text components below pContainer, depth first. Labels
	 * and text components are checked before the Container case because Swing components are
	 * Containers too, and would otherwise only be searched for their children.
	 */
	private static String text(Container pContainer) {
		StringBuilder lText = new StringBuilder();
		for (Component lComponent : pContainer.getComponents()) {
			if (lComponent instanceof JLabel) {
				lText.append(((JLabel) lComponent).getText());
			} else if (lComponent instanceof JTextComponent) {
				lText.append(((JTextComponent) lComponent).getText());
			} else if (lComponent instanceof Container) {
				lText.append(text((Container) lComponent));
			}
		}
		return lText.toString();
	}
}
