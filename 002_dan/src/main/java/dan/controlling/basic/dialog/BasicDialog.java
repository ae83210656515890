package dan.controlling.basic.dialog;

import java.awt.Window;
import java.util.ArrayList;

import dan.controlling.basic.BasicController;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanDialog;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Dialog einer Maske, in dem ein Datensatz (oder eine Liste) bearbeitet wird. Gespeichert wird ueber
 * den Controller (saveDialog), der den offenen Dialog kennt.
 */
public abstract class BasicDialog extends DanDialog {

	protected final BasicController iController;
	/**
	 * Both stay null until set from outside after saving; updatePanelData reads them.
	 */
	private BusinessObject iSaveBO;
	private ArrayList<? extends BusinessObject> iSaveList;

	public BasicDialog(Window pOwner, BasicController pController, String pTitle) {
		// true makes the dialog modal.
		super(pOwner, pTitle, true);
		iController = pController;
	}

	/** Der im Dialog angezeigte Datensatz */
	public abstract BusinessObject getCurrentBusinessObject();

	/** Der zu speichernde Datensatz mit den Werten des Dialogs */
	public abstract BusinessObject getSaveBusinessObject() throws Exception;

	/** Die zu speichernden Datensaetze mit den Werten des Dialogs */
	public abstract ArrayList<? extends BusinessObject> getSaveDetailDataList() throws Exception;

	/** Nach dem Speichern: die Anzeige aus den gespeicherten Daten erneuern */
	public abstract void updatePanelData();

	/** Fokus auf das Feld der Exception; liefert dessen Beschriftung */
	public abstract String requestFieldFocus(DanFieldValidationException pEx);

	/** Pruefung vor dem Speichern */
	public void checkCurrentRegister(Object pData, Object pTransactionParameter) throws Exception {
	}

	/** Darf im Dialog gespeichert werden? */
	public boolean isDialogModifyAllowed() {
		// By default the dialog follows the controller's rights; subclasses can restrict this
		// further.
		return iController.isModifyAllowed();
	}

	/** Gespeicherter Datensatz */
	public void setSaveBO(BusinessObject pBusinessObject) {
		iSaveBO = pBusinessObject;
	}

	public BusinessObject getSaveBO() {
		return iSaveBO;
	}

	/** Gespeicherte Datensaetze */
	public void setSaveList(ArrayList<? extends BusinessObject> pList) {
		iSaveList = pList;
	}

	public ArrayList<? extends BusinessObject> getSaveList() {
		return iSaveList;
	}
}
