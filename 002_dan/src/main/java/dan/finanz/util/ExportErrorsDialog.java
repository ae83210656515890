/*
 * Collects export messages through addErrorMessages, possibly over several calls. When show is
 * called, it displays them in a read-only, word-wrapped text area below a header line that names
 * the related object.
 */
package dan.finanz.util;

import dan.controlling.basic.BasicController;
import dan.gui.DanDialog;
import dan.stammdaten.businessObjects.BusinessObject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Zeigt die Meldungen eines Exports (Fehler und Hinweise) zu einer Uebergabe */
public class ExportErrorsDialog extends DanDialog
{
	private final ResourceBundle iResources;
	/**
	 * Messages accumulate across calls, one per line, and are never cleared, so passing the same
	 * list twice shows its entries twice.
	 */
	private final StringBuilder iMeldungen = new StringBuilder();
	/**
	 * This stays empty unless a non-null pBezug is passed, and each later non-null pBezug replaces
	 * the earlier one.
	 */
	private String iBezug = "";

	/** pTitel: null fuer den Standardtitel */
	public ExportErrorsDialog(Window pOwner, BasicController pController, ResourceBundle pResources, String pTitel)
	{
		// A null pTitel falls back to the resource key dialog.exportErrors.title.
		super(pOwner, pTitel != null ? pTitel : pResources.getString("dialog.exportErrors.title"), true);
		iResources = pResources;
	}

	/** Haengt die Meldungen an; pBezug (z.B. die Uebergabe) steht ueber der Liste */
	public void addErrorMessages(ArrayList pMeldungen, BusinessObject pBezug)
	{
		for (Object lMeldung : pMeldungen)
		{
			// Each entry is appended through its toString, so entries of any type are accepted,
			// and a null entry appears as the text "null".
			iMeldungen.append(lMeldung).append('\n');
		}
		if (pBezug != null)
		{
			iBezug = pBezug.toString();
		}
	}

	public void show()
	{
		JPanel lPanel = new JPanel(new BorderLayout(5, 5));
		lPanel.add(new JLabel(iResources.getString("dialog.exportErrors.header") + " " + iBezug), BorderLayout.NORTH);
		JTextArea lText = new JTextArea(iMeldungen.toString(), 20, 80);
		lText.setEditable(false);
		lText.setLineWrap(true);
		lText.setWrapStyleWord(true);
		lPanel.add(new JScrollPane(lText), BorderLayout.CENTER);
		JButton lSchliessen = new JButton(iResources.getString("button.schliessen"));
		lSchliessen.addActionListener(pEvent -> setVisible(false));
		JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		lButtons.add(lSchliessen);
		lPanel.add(lButtons, BorderLayout.SOUTH);
		setContentPane(lPanel);
		// pack sizes the dialog from the 20-row by 80-column text area before center uses that
		// size.
		getDialog().pack();
		center();
		setVisible(true);
	}
}
