/*
 * Dialog that checks whether each table known to DatabaseManipulator exists in the connected
 * database, shows the missing ones and records the date of the check in a system parameter. Date
 * storage and the age check go through the checkDatum and setDatum methods of
 * ApplicationDatensicherungPanel, which take the parameter name as an argument, so both dialogs
 * keep their dates the same way.
 */
package dan.application.dialogs;

import java.util.ArrayList;

import dan.application.Application;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.StammdatenQueryHandler;
import dan.database.metaData.TableDescription;
import dan.database.metaData.databaseCreation.DatabaseManipulator;
import dan.gui.DanButton;
import dan.gui.DanDialog;
import dan.gui.DanMultilineTextField;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.util.Uhr;

/**
 * Datenbank pruefen: sind alle Tabellen des Programms vorhanden? Das Datum der letzten Pruefung steht
 * im Systemparameter LETZTE_DATENBANKPRUEFUNG; ist sie laenger als 30 Tage her, wird beim Anmelden
 * darauf hingewiesen.
 */
public class ApplicationDatenbankPruefenPanel extends DanDialog {

	static final String PARAMETER = "LETZTE_DATENBANKPRUEFUNG";
	private static final int TAGE = 30;

	private final Application iApplication;
	private final DanMultilineTextField iErgebnis = GUIFactory.getFieldMultilineText(400, 200, null, true);

	public ApplicationDatenbankPruefenPanel(Application pApplication) {
		super(pApplication.getOwner(), "Datenbank prüfen", true);
		iApplication = pApplication;
		DanButton lPruefen = GUIFactory.getButtonText("Prüfen", pEvent -> pruefen());
		DanButton lSchliessen = GUIFactory.getButtonText("Schließen", pEvent -> closeDialog());
		DanPanel lPanel = GUIFactory.getPanel();
		lPanel.setMarginRightColumnNr(1);
		lPanel.addToPanel(iErgebnis, 0, 0, 2, 1, DanPanel.BOTH);
		lPanel.setMarginBottomRowNrColumnNr(1);
		lPanel.addToPanel(lPruefen, 0, 1);
		lPanel.addToPanel(lSchliessen, 1, 1);
		setContentPane(lPanel);
		getDialog().pack();
		center();
	}

	private void pruefen() {
		try {
			StammdatenQueryHandler lQuery = iApplication.getDanConnection().getStammdatenQuery();
			ArrayList<String> lFehlend = new ArrayList<>();
			for (TableDescription lTable : DatabaseManipulator.getDescriptions(false, false)) {
				// The contains check keeps the list free of duplicates: a table name given by more
				// than one description is listed once when the table is absent.
				if (!lQuery.tableExists(lTable.getTableName()) && !lFehlend.contains(lTable.getTableName())) {
					lFehlend.add(lTable.getTableName());
				}
			}
			iErgebnis.setText(lFehlend.isEmpty() ? "Alle Tabellen sind vorhanden." : "Es fehlen die Tabellen: " + String.join(", ", lFehlend));
			// The date is saved only after the check ran without an exception; a failure keeps the
			// previous date, so the login reminder keeps appearing.
			ApplicationDatensicherungPanel.setDatum(PARAMETER, Uhr.getTime());
		} catch (Exception pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
			iErgebnis.setText(ErrorHandling.getExceptionMessage(pEx));
		}
	}

	/** Hinweis, wenn die letzte Pruefung laenger als 30 Tage her ist, sonst null */
	public static String checkCheckDatabase() throws Exception {
		// Passes the 30-day limit and the text prefix; the result is null when no date is stored
		// yet.
		return ApplicationDatensicherungPanel.checkDatum(PARAMETER, TAGE, "Die letzte Datenbankprüfung");
	}
}
