/*
 * Modal dialog that lists the program, version, Java version and licence state, plus the user and
 * Mandant when a user is logged in, one label row each.
 */
package dan.application.dialogs;

import dan.application.Application;
import dan.database.User;
import dan.gui.DanButton;
import dan.gui.DanDialog;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.shared.DanLicence;

/**
 * Programminformation: Programm, Version, Java, Benutzer, Mandant und Lizenzstand.
 */
public class ApplicationInfoPanel extends DanDialog {

	public ApplicationInfoPanel(Application pApplication) {
		super(pApplication.getOwner(), "Info", true);
		DanPanel lPanel = GUIFactory.getPanel();
		lPanel.setMarginRightColumnNr(1);
		// lY counts rows: zeile fills row lY and returns the next index, so the OK button lands in
		// the first free row however many rows were added.
		int lY = 0;
		lY = zeile(lPanel, lY, "Programm:", Application.getProgramName());
		lY = zeile(lPanel, lY, "Version:", String.valueOf(Application.getVersion()));
		lY = zeile(lPanel, lY, "Java:", System.getProperty("java.version"));
		User lUser = pApplication.getCurrentUser();
		// Without a current user the two rows are left out instead of showing null.
		if (lUser != null) {
			lY = zeile(lPanel, lY, "Benutzer:", String.valueOf(lUser));
			lY = zeile(lPanel, lY, "Mandant:", String.valueOf(lUser.getCurrentMandant()));
		}
		lY = zeile(lPanel, lY, "Lizenz:", DanLicence.getHandler().hasValidLicence() ? "registriert" : "nicht registriert");
		DanButton lOk = GUIFactory.getButtonText("OK", pEvent -> closeDialog());
		lPanel.setMarginBottomRowNrColumnNr(lY);
		lPanel.addToPanel(lOk, 1, lY);
		setContentPane(lPanel);
		getDialog().pack();
		center();
	}

	private static int zeile(DanPanel pPanel, int pY, String pLabel, String pWert) {
		pPanel.addToPanel(GUIFactory.getLabel(pLabel), 0, pY);
		pPanel.addToPanel(GUIFactory.getLabelWithout(pWert), 1, pY, DanPanel.HORIZONTAL);
		return pY + 1;
	}
}
