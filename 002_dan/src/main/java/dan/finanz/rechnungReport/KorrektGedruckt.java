/*
 * Handles the confirmation that invoices were printed correctly. On the action, it stamps each
 * invoice with the current time from the program clock, saves them all in one call and then
 * refreshes the dialog. An exception is shown through the controller's error display.
 */
package dan.finanz.rechnungReport;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicDialog;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.DanDate;

/** Nach korrektem Druck: die Rechnungen mit dem Druckdatum speichern und den Dialog erneuern. */
class KorrektGedruckt implements ActionListener {

	private final BasicController iController;
	private final BasicDialog iDialog;
	private final ArrayList<Rechnung> iRechnungen;

	/**
	 * The raw list is taken as a list of invoices; any element that is not a Rechnung fails in the
	 * loop with a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	KorrektGedruckt(BasicController pController, BasicDialog pDialog, ArrayList pRechnungen, Window pWindow) {
		iController = pController;
		iDialog = pDialog;
		iRechnungen = pRechnungen;
	}

	@Override
	public void actionPerformed(ActionEvent pEvent) {
		// The timestamp is taken once, before the loop, so every invoice gets the same print date.
		DanDate lGedrucktAm = DanProgram.getActivatedProgram().getUhrHandler().getTime();
		try {
			for (Rechnung lRechnung : iRechnungen) {
				lRechnung.setGedrucktAm(lGedrucktAm);
			}
			TransactionHandler.save(iRechnungen, null, iController.getDanConnection());
			// The dialog is refreshed only after the save succeeds; if an exception occurs, the
			// refresh is skipped, but the invoices in memory already carry the print date.
			iDialog.updatePanelData();
		} catch (Exception pEx) {
			iController.findAndShowErrorMessage(pEx);
		}
	}
}
