/*
 * Builds a modal dialog around a BasicInputDialogPanel created by reflection, with Save and Close
 * buttons below it, and centers it. The static start methods create the dialog, register it with
 * the controller as the current dialog and show it. Saving and closing go through the controller,
 * and the remaining overrides forward to the panel. The Save button's enabled state doubles as the
 * unsaved-changes flag that closing checks.
 */
package dan.controlling.basic.dialog;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.WindowConstants;

import dan.controlling.basic.BasicController;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanButton;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Modaler Dialog um ein BasicInputDialogPanel mit Speichern und Schliessen. Beim Schliessen mit
 * ungespeicherten Aenderungen wird nachgefragt; danach frischt der Controller die Maske auf
 * (pRefreshOnCloseSetting, Standard DIALOG_CLOSE_REFRESH_NORMAL).
 */
public class BasicInputDialog extends BasicDialog {

	private final BasicInputDialogPanel iPanel;
	private final Object iRefreshOnClose;
	private final DanButton iSpeichern;

	protected BasicInputDialog(BasicController pController, ResourceBundle pResources,
			Class<? extends BasicInputDialogPanel> pPanelClass, BusinessObject pBusinessObject, Object pParameter,
			Object pRefreshOnClose, String pTitle) throws Exception {
		super(pController.getBasicWindow(), pController, pTitle);
		// A null setting falls back to the normal refresh when the dialog closes.
		iRefreshOnClose = pRefreshOnClose == null ? BasicController.DIALOG_CLOSE_REFRESH_NORMAL : pRefreshOnClose;
		// The panel class needs a public constructor taking (BasicController, ResourceBundle);
		// otherwise the exception reaches startOhneSaveCheck and is shown as an error message.
		iPanel = pPanelClass.getConstructor(BasicController.class, ResourceBundle.class).newInstance(pController, pResources);
		iSpeichern = GUIFactory.getButtonText("Speichern", pEvent -> speichern());
		// Starting disabled means a freshly opened dialog counts as unchanged and closes without a
		// prompt.
		iSpeichern.setEnabled(false);
		DanButton lSchliessen = GUIFactory.getButtonText("Schließen", pEvent -> schliessen());
		DanPanel lButtons = GUIFactory.getPanel();
		lButtons.addToPanel(iSpeichern, 0, 0);
		lButtons.addToPanel(lSchliessen, 1, 0);
		DanPanel lContent = new DanPanel(new BorderLayout());
		lContent.add(iPanel, BorderLayout.CENTER);
		lContent.add(lButtons, BorderLayout.SOUTH);
		setContentPane(lContent);
		// The close box alone does not hide the dialog; the listener sends it through schliessen,
		// so the unsaved-changes prompt can still cancel the close.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent pEvent) {
				schliessen();
			}
		});
		iPanel.initDialogPanel(this, pBusinessObject, pParameter);
		// Packing after the panel is initialised sizes the dialog to the filled panel.
		getDialog().pack();
		center();
	}

	/** Oeffnet den Dialog, nachdem ungespeicherte Aenderungen der Maske gespeichert oder verworfen wurden */
	public static void start(BasicController pController, ResourceBundle pResources,
			Class<? extends BasicInputDialogPanel> pPanelClass, BusinessObject pBusinessObject, Object pParameter,
			Object pRefreshOnClose, String pTitle) {
		// If the user cancels the prompt about the mask's own unsaved changes, no dialog opens.
		if (pController.checkSaveAndContinue()) {
			startOhneSaveCheck(pController, pResources, pPanelClass, pBusinessObject, pParameter, pRefreshOnClose, pTitle);
		}
	}

	public static void startOhneSaveCheck(BasicController pController, ResourceBundle pResources,
			Class<? extends BasicInputDialogPanel> pPanelClass, BusinessObject pBusinessObject, Object pParameter,
			Object pRefreshOnClose) {
		// Passes a null title, which the private overload replaces with the controller's frame
		// title.
		startOhneSaveCheck(pController, pResources, pPanelClass, pBusinessObject, pParameter, pRefreshOnClose, null);
	}

	private static void startOhneSaveCheck(BasicController pController, ResourceBundle pResources,
			Class<? extends BasicInputDialogPanel> pPanelClass, BusinessObject pBusinessObject, Object pParameter,
			Object pRefreshOnClose, String pTitle) {
		try {
			BasicInputDialog lDialog = new BasicInputDialog(pController, pResources, pPanelClass, pBusinessObject, pParameter,
					pRefreshOnClose, pTitle == null ? pController.getFrameTitle() : pTitle);
			// Registered before it is shown, so the controller knows the open dialog when
			// saveDialog is called.
			pController.addCurrentDialog(lDialog);
			lDialog.show();
		} catch (Exception pEx) {
			pController.findAndShowErrorMessage(pEx);
		}
	}

	public BasicInputDialogPanel getPanel() {
		return iPanel;
	}

	void setSaveEnabled(boolean pEnabled) {
		// Without modify rights, Save stays disabled even when the panel reports changes.
		iSpeichern.setEnabled(pEnabled && isDialogModifyAllowed());
	}

	private void speichern() {
		if (iController.saveDialog()) {
			// After a successful save, the button is disabled so a later close does not prompt
			// again.
			iController.clearAllSaveButtonStatus();
			setSaveEnabled(false);
		}
	}

	private void schliessen() {
		// Only an enabled Save button counts as unsaved changes; otherwise the dialog closes at
		// once.
		if (iSpeichern.isEnabled()) {
			String lOption = iController.showNotSavedWarningDialogYesNoCancel();
			if (BasicController.CANCEL_OPTION.equals(lOption)) {
				return;
			}
			// Yes saves first and a failed save keeps the dialog open; No falls through and
			// closes, discarding the changes.
			if (BasicController.YES_OPTION.equals(lOption) && !iController.saveDialog()) {
				return;
			}
		}
		iController.clearAllSaveButtonStatus();
		closeDialog();
		iController.dialogFinished(iRefreshOnClose);
	}

	/** Nach dem Loeschen des angezeigten Datensatzes: Dialog schliessen */
	public void actionAfterDelete() {
		closeDialog();
		// The record shown is gone, so the mask is refreshed whatever setting the dialog was
		// started with.
		iController.dialogFinished(BasicController.DIALOG_CLOSE_REFRESH_ALLWAYS);
	}

	@Override
	public BusinessObject getCurrentBusinessObject() {
		return iPanel.getCurrentDetailData();
	}

	@Override
	public BusinessObject getSaveBusinessObject() throws Exception {
		return iPanel.getSaveDetailData();
	}

	@Override
	public ArrayList<? extends BusinessObject> getSaveDetailDataList() throws Exception {
		return iPanel.getSaveDetailDataList();
	}

	@Override
	public void updatePanelData() {
		if (getSaveBO() != null) {
			iPanel.setDetailData(getSaveBO());
		} else if (getSaveList() != null && getSaveList().size() == 1) {
			iPanel.setDetailData(getSaveList().get(0));
		}
	}

	@Override
	public String requestFieldFocus(DanFieldValidationException pEx) {
		return iPanel.requestFieldFocus(pEx);
	}

	@Override
	public void checkCurrentRegister(Object pData, Object pTransactionParameter) throws Exception {
		iPanel.checkCurrentRegister(pData, pTransactionParameter);
	}
}
