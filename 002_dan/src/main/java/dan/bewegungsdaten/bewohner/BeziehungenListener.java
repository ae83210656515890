/*
 * Handles the New, Save, Cancel, Delete and Print buttons of a register that lists the resident's
 * relationships. Each button event first finds the register, either the one passed in or the
 * nearest enclosing BasicPanel. The event is then handed to the adapter. The action methods send
 * their work to that register's controller. Save marks which data to store from the Speichern
 * choice, then saves through the dialog when there is one, otherwise directly on the controller.
 */
package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.dialog.BasicDialog;
import dan.gui.buttonpanel.DanDetailAdapter;
import dan.gui.buttonpanel.DanDetailCancelEvent;
import dan.gui.buttonpanel.DanDetailDeleteEvent;
import dan.gui.buttonpanel.DanDetailEditEvent;
import dan.gui.buttonpanel.DanDetailPrintEvent;
import dan.gui.buttonpanel.DanDetailSaveEvent;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.SwingUtilities;

/**
 * Knopfleiste eines Registers mit Beziehungen des Bewohners: Neu, Speichern, Abbrechen, Loeschen und
 * Drucken wirken auf die im Register gewaehlte Beziehung. Steht das Register in einem Dialog, wird ueber
 * den Dialog gespeichert. Ohne angegebenes Register gilt das Register, in dem die Knopfleiste steht.
 */
public class BeziehungenListener extends DanDetailAdapter {

	/** Was der Speichern-Knopf speichert: die Detailliste, den Detaildatensatz oder was das Register vorgemerkt hat */
	protected enum Speichern {
		DETAILLISTE, DETAIL, VORGEMERKT
	}

	/**
	 * Not final, because it may be null at construction and is filled in from the first button
	 * event.
	 */
	protected BasicPanel iRegister;
	protected final BasicDialog iDialog;
	private final Speichern iSpeichern;

	protected BeziehungenListener(BasicPanel pRegister, BasicDialog pDialog, Speichern pSpeichern) {
		iRegister = pRegister;
		iDialog = pDialog;
		iSpeichern = pSpeichern;
	}

	/**
	 * While no register is known, looks up the source's BasicPanel ancestor; if there is none, the
	 * field stays null and the lookup repeats on the next event.
	 */
	private void findeRegister(EventObject pEvent) {
		if (iRegister == null) {
			iRegister = (BasicPanel) SwingUtilities.getAncestorOfClass(BasicPanel.class, (Component) pEvent.getSource());
		}
	}

	@Override
	public void dan_detailPanelSaveButtonClicked(DanDetailSaveEvent pEvent) {
		// Resolved before delegating, so the register is set before the adapter's handling runs;
		// the same holds for the four handlers below.
		findeRegister(pEvent);
		super.dan_detailPanelSaveButtonClicked(pEvent);
	}

	@Override
	public void dan_detailPanelCancelButtonClicked(DanDetailCancelEvent pEvent) {
		findeRegister(pEvent);
		super.dan_detailPanelCancelButtonClicked(pEvent);
	}

	@Override
	public void dan_detailPanelDeleteButtonClicked(DanDetailDeleteEvent pEvent) {
		findeRegister(pEvent);
		super.dan_detailPanelDeleteButtonClicked(pEvent);
	}

	@Override
	public void dan_detailPanelEditButtonClicked(DanDetailEditEvent pEvent) {
		findeRegister(pEvent);
		super.dan_detailPanelEditButtonClicked(pEvent);
	}

	@Override
	public void dan_detailPanelPrintButtonClicked(DanDetailPrintEvent pEvent) {
		findeRegister(pEvent);
		super.dan_detailPanelPrintButtonClicked(pEvent);
	}

	private BasicController controller() {
		return iRegister.getController();
	}

	@Override
	public void newButton_ActionPerformed() {
		controller().newDetailData();
	}

	@Override
	public void cancelButton_actionPerformed() {
		// Save flags are cleared before cancelling, so a later save does not pick up a flag left
		// from this edit.
		controller().clearAllSaveButtonStatus();
		controller().cancel();
	}

	@Override
	public boolean saveButton_actionPerformed() {
		BasicController lController = controller();
		// VORGEMERKT sets no flag, leaving whatever the register itself marked for saving.
		if (iSpeichern == Speichern.DETAILLISTE) {
			lController.setSaveDetailDataListButtonStatus(true);
		} else if (iSpeichern == Speichern.DETAIL) {
			lController.setSaveDetailDataButtonStatus(true);
		}
		// With a dialog, its save result is returned and the direct save below is skipped.
		if (iDialog != null) {
			return lController.saveDialog();
		}
		// Passes false to save, then reads the outcome separately through getSaveStatus.
		lController.save(false);
		return lController.getSaveStatus();
	}

	@Override
	public void deleteButton_ActionPerformed() {
		controller().deleteDetailData(iRegister.getCurrentDetailData());
	}

	@Override
	public void printButton_ActionPerformed() {
		// A print failure is caught and shown through the controller instead of escaping the
		// button handler.
		try {
			iRegister.printDetailData();
		} catch (Exception pEx) {
			controller().findAndShowErrorMessage(pEx);
		}
	}
}
