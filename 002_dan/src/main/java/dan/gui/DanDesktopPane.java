/*
 * Shows centred, bold HTML text on the start page. It holds the program name, then the current
 * user's Mandant when one is set. A red "Nicht registriert" line follows when the licence handler
 * reports no valid licence.
 */
package dan.gui;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import dan.application.Application;
import dan.database.User;
import dan.shared.DanLicence;

/**
 * Startseite des Hauptfensters: Programm, Mandant, Benutzer und Lizenzstand.
 */
public class DanDesktopPane extends DanPanel {

	private final JLabel iLabel = new JLabel("", SwingConstants.CENTER);

	public DanDesktopPane() {
		super(new BorderLayout());
		iLabel.setFont(iLabel.getFont().deriveFont(Font.BOLD, 18f));
		add(iLabel, BorderLayout.CENTER);
	}

	/** Zeigt die Startseite zum aktuellen Mandanten und Lizenzstand */
	public void changeDesktopToCurrentLicence() {
		// The text is rebuilt from scratch, so this must be called again after the user, Mandant
		// or licence changes.
		StringBuilder lText = new StringBuilder("<html><center>").append(Application.getProgramName());
		User lUser = Application.getInstance().getCurrentUser();
		if (lUser != null && lUser.getCurrentMandant() != null) {
			lText.append("<br>").append(lUser.getCurrentMandant());
		}
		if (!DanLicence.getHandler().hasValidLicence()) {
			lText.append("<br><font color=red>Nicht registriert</font>");
		}
		iLabel.setText(lText.append("</center></html>").toString());
	}
}
