/*
 * Lists every signal from the master data, with a check mark before the ones in the controller's
 * editing state. The constructor builds only an empty list and a close button;
 * setDefaultAndActualSignale must be called to fill the list and center the dialog.
 */
package dan.zippzapp.signale.dialogs;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import dan.controlling.basic.BasicBewohnerCache;
import dan.gui.DanDialog;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BewohnerSignal;
import dan.stammdaten.businessObjects.Signal;
import dan.zippzapp.signale.SignaleController;

/**
 * Uebersicht aller Signale (Stammdaten); die des Bewohners (Bearbeitungsstand der Maske) sind markiert.
 */
public class SignaleUebersichtDialog extends DanDialog {

	private final SignaleController iController;
	private final DefaultListModel<String> iModel = new DefaultListModel<>();

	public SignaleUebersichtDialog(Window pOwner, SignaleController pController) {
		super(pOwner, "Signale", true);
		iController = pController;
		DanPanel lContent = new DanPanel(new BorderLayout());
		DanScrollPane lScroll = new DanScrollPane(new JList<>(iModel));
		GUIFactory.setComponentSize(lScroll, 350, 300);
		lContent.add(lScroll, BorderLayout.CENTER);
		lContent.add(GUIFactory.getButtonText("Schließen", pEvent -> closeDialog()), BorderLayout.SOUTH);
		setContentPane(lContent);
		getDialog().pack();
	}

	/** Fuellt die Liste: jedes Signal der Stammdaten, die des Bewohners mit Haken */
	public void setDefaultAndActualSignale() {
		iModel.clear();
		// Reads the editing state rather than the resident's stored signals, so unsaved changes
		// show. If initModifiedSignalListe was never called, the map is empty and no check marks
		// appear.
		HashMap<Signal, BewohnerSignal> lActual = iController.getSignaleModifyHandler().getModifiedSignalListe();
		try {
			for (Signal lSignal : BasicBewohnerCache.getInstance().getSignalStammdatenListe()) {
				// A matching signal gets a check mark and a space, any other signal gets four
				// spaces; the label is the signal's toString.
				iModel.addElement((lActual.containsKey(lSignal) ? "\u2713 " : "    ") + lSignal);
			}
		} catch (Exception pEx) {
			// After a failure, the signals added so far stay in the list.
			iController.findAndShowErrorMessage(pEx);
		}
		center();
	}
}
