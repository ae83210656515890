package dan.controlling.basic.dialog;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Inhalt eines BasicInputDialog: bearbeitet einen Detaildatensatz (getBasicDetailFields). Unterklassen
 * haben den Konstruktor (Controller, ResourceBundle).
 */
public abstract class BasicInputDialogPanel extends BasicPanel {

	private BasicInputDialog iDialog;
	private Object iParameter;

	public BasicInputDialogPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
	}

	/** Vom Dialog aufgerufen: Datensatz (null: neu) und Parameter des Aufrufers */
	protected void initDialogPanel(BasicInputDialog pDialog, BusinessObject pBusinessObject, Object pParameter) throws Exception {
		iDialog = pDialog;
		iParameter = pParameter;
		// The fields must exist before newDetailData or setDetailData fills them.
		buildBasicComponents();
		buildBasicComponentsGUI();
		// Filling the fields fires action events; while save events are ignored they do not mark
		// the record as changed. The finally block turns this off again even when loading throws.
		controller.setIgnoreSaveEvents(true);
		try {
			if (pBusinessObject == null) {
				newDetailData();
			} else {
				setDetailData(pBusinessObject);
			}
		} finally {
			controller.setIgnoreSaveEvents(false);
		}
		updatePanel(iDialog.isDialogModifyAllowed());
	}

	public BasicInputDialog getDialog() {
		return iDialog;
	}

	public Object getParameter() {
		return iParameter;
	}

	/** true: das Panel speichert selbst (performSave) */
	public boolean doOwnSave() {
		return false;
	}

	/** Speichert die Daten des Panels (nur bei doOwnSave) */
	public void performSave() throws Exception {
		controller.getModel().saveDetailDataList(getSaveDetailDataList(), getSaveDetailTransParameterList());
	}

	/** Eine Aenderung im Dialog aktiviert dessen Speichern */
	@Override
	public void actionPerformed(ActionEvent pEvent) {
		// Events fired during loading are skipped (see initDialogPanel). Before initDialogPanel
		// iDialog is null, so only the controller button is enabled.
		if (!controller.ignoreSaveEvents()) {
			controller.setSaveDetailDataButtonStatus(true);
			if (iDialog != null) {
				iDialog.setSaveEnabled(true);
			}
		}
	}
}
