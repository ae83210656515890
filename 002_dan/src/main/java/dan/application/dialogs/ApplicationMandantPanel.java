/*
 * Modal dialog that lists each Mandant and preselects the current Mandant of the connection, or
 * else the first entry. Both buttons report to the application as an action listener, and each
 * also records the choice in iChoosen, which getChoosenMandant returns. restoreMainRegister puts
 * the main frame back on its first tab and refreshes its user display.
 */
package dan.application.dialogs;

import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

import dan.application.Application;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.gui.DanButton;
import dan.gui.DanDialog;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;

/**
 * Wahl des Mandanten. Die Knoepfe melden sich bei der Anwendung (Application.actionPerformed), die
 * den gewaehlten Mandanten uebernimmt.
 */
public class ApplicationMandantPanel extends DanDialog {

	private final Application iApplication;
	private final JList<Mandant> iList = new JList<>();
	private Mandant iChoosen;

	public ApplicationMandantPanel(Application pApplication) {
		super(pApplication.getOwner(), "Mandant wählen", true);
		iApplication = pApplication;
		ArrayList<Mandant> lMandanten = new ArrayList<>();
		try {
			// A failed query is only logged, and the list then stays empty.
			lMandanten = BusinessObjectUtil.queryAll(Mandant.class);
		} catch (Exception pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
		}
		iList.setListData(lMandanten.toArray(new Mandant[0]));
		iList.setName("Mandanten");
		iList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		Mandant lCurrent = pApplication.getDanConnection() == null ? null : pApplication.getDanConnection().getCurrentMandant();
		// With a null value or a Mandant that is not in the list nothing ends up selected, so the
		// next step takes the first entry when there is one.
		iList.setSelectedValue(lCurrent, true);
		if (iList.getSelectedIndex() < 0 && !lMandanten.isEmpty()) {
			iList.setSelectedIndex(0);
		}
		// Listener werden in umgekehrter Reihenfolge benachrichtigt: erst die Auswahl merken, dann die Anwendung
		DanButton lOk = GUIFactory.getButtonText("OK", pApplication);
		lOk.setName("OK");
		lOk.addActionListener(pEvent -> iChoosen = iList.getSelectedValue());
		DanButton lAbbrechen = GUIFactory.getButtonText("Abbrechen", pApplication);
		lAbbrechen.setName("Abbrechen");
		// Abbrechen clears iChoosen, so getChoosenMandant reports null even after an earlier OK.
		lAbbrechen.addActionListener(pEvent -> iChoosen = null);
		DanPanel lPanel = GUIFactory.getPanel();
		lPanel.setMarginRightColumnNr(1);
		DanScrollPane lScroll = new DanScrollPane(iList);
		GUIFactory.setComponentSize(lScroll, 300, 200);
		lPanel.addToPanel(lScroll, 0, 0, 2, 1, DanPanel.BOTH);
		lPanel.setMarginBottomRowNrColumnNr(1);
		lPanel.addToPanel(lOk, 0, 1);
		lPanel.addToPanel(lAbbrechen, 1, 1);
		setContentPane(lPanel);
		getDialog().getRootPane().setDefaultButton(lOk);
		getDialog().pack();
		center();
	}

	/** Der gewaehlte Mandant, null bei Abbruch */
	public Mandant getChoosenMandant() {
		return iChoosen;
	}

	/** Das Hauptfenster zeigt wieder die Startseite (zum aktuellen Mandanten) */
	public void restoreMainRegister() {
		// Does nothing while the application has no main frame.
		if (iApplication.getApplicationFrame() != null) {
			iApplication.getApplicationFrame().getDanBasicDisplayTab().setSelectedIndex(0);
			iApplication.getApplicationFrame().refreshUser();
		}
	}
}
