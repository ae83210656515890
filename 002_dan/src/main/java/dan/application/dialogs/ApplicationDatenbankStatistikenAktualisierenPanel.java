/*
 * Dialog that runs an ANALYZE statement on the application's JDBC connection and shows the outcome
 * in its label: either a success text or the exception message.
 */
package dan.application.dialogs;

import java.sql.Statement;

import dan.application.Application;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.gui.DanButton;
import dan.gui.DanDialog;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;

/**
 * Aktualisiert die Statistiken der Datenbank (ANALYZE), nach denen sie ihre Abfragen plant.
 */
public class ApplicationDatenbankStatistikenAktualisierenPanel extends DanDialog {

	private final Application iApplication;
	private final DanLabel iErgebnis = GUIFactory.getLabelWithout("Die Statistiken der Datenbank aktualisieren?");

	public ApplicationDatenbankStatistikenAktualisierenPanel(Application pApplication) {
		super(pApplication.getOwner(), "Datenbank-Statistiken aktualisieren", true);
		iApplication = pApplication;
		DanButton lStart = GUIFactory.getButtonText("Aktualisieren", pEvent -> aktualisieren());
		DanButton lSchliessen = GUIFactory.getButtonText("Schließen", pEvent -> closeDialog());
		DanPanel lPanel = GUIFactory.getPanel();
		lPanel.setMarginRightColumnNr(1);
		lPanel.addToPanel(iErgebnis, 0, 0, 2, DanPanel.HORIZONTAL);
		lPanel.setMarginBottomRowNrColumnNr(1);
		lPanel.addToPanel(lStart, 0, 1);
		lPanel.addToPanel(lSchliessen, 1, 1);
		setContentPane(lPanel);
		getDialog().pack();
		center();
	}

	private void aktualisieren() {
		// try-with-resources closes the statement whether ANALYZE succeeds or throws.
		try (Statement lStatement = iApplication.getDanConnection().getJdbcConnection().createStatement()) {
			lStatement.execute("ANALYZE");
			iErgebnis.setText("Die Statistiken wurden aktualisiert.");
		} catch (Exception pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
			iErgebnis.setText(ErrorHandling.getExceptionMessage(pEx));
		}
		// Packs again because the label text, and with it the size the label needs, changes on
		// both paths.
		getDialog().pack();
	}
}
