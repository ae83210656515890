/*
 * Shows an undecorated, centred window of 420 by 160 pixels with the program name in bold 22-point
 * type, the version line and an indeterminate progress bar. It becomes visible as soon as it is
 * constructed.
 */
package dan.application;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import dan.gui.DanFrame;

/**
 * Startbild (Splash) waehrend die Anwendung geladen wird; danach Besitzer des Anmeldedialogs.
 */
public class ApplicationWelcomeFrame extends DanFrame {

	public ApplicationWelcomeFrame() {
		super(Application.getProgramName());
		setUndecorated(true);
		JLabel lTitle = new JLabel(Application.getProgramName(), SwingConstants.CENTER);
		lTitle.setFont(lTitle.getFont().deriveFont(Font.BOLD, 22f));
		JLabel lVersion = new JLabel("Version " + Application.getVersion(), SwingConstants.CENTER);
		JProgressBar lProgress = new JProgressBar();
		lProgress.setIndeterminate(true);
		getContentPane().setLayout(new BorderLayout(10, 10));
		((javax.swing.JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		getContentPane().add(lTitle, BorderLayout.NORTH);
		getContentPane().add(lVersion, BorderLayout.CENTER);
		getContentPane().add(lProgress, BorderLayout.SOUTH);
		setSize(420, 160);
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
