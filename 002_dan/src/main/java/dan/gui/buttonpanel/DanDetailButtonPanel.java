/*
 * Builds a row of five buttons (new, save, cancel, delete, print) plus a sub-panel for extra
 * components. Each click is passed to a registered DanDetailListener as an event whose source is
 * this panel. Without a listener, the click goes straight to the BasicController's detail-data
 * methods. Enable states come from setNormal, setEdit and setDisable. iModify holds the change
 * permission, which setNormal and setEdit read. iController is protected and is read by
 * DanDetailSaveButtonListener through the event source.
 */
package dan.gui.buttonpanel;

import java.awt.Component;

import javax.swing.Icon;

import dan.controlling.basic.BasicController;
import dan.gui.DanButton;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;

/**
 * Knopfleiste eines Detailbereichs (Neu, Speichern, Abbrechen, Loeschen, Drucken). Zustaende:
 * normal (anzeigen), neu / bearbeiten (speichern oder abbrechen), gesperrt. Die Knoepfe melden sich
 * beim DanDetailListener; ohne Listener wirken sie auf die Detaildaten des Controllers (neu, speichern,
 * abbrechen, loeschen, drucken).
 */
public class DanDetailButtonPanel extends DanPanel {

	protected final BasicController iController;
	private final DanButton iNew;
	private final DanButton iSave;
	private final DanButton iCancel;
	private final DanButton iDelete;
	private final DanButton iPrint;
	/**
	 * Container for addRight components; it takes the grid column after the five buttons.
	 */
	private final DanPanel iRight = GUIFactory.getPanelSub();
	private DanDetailListener iListener;
	/**
	 * Change permission from updatePanel; it is true by default, so without updatePanel new,
	 * delete and save can be enabled.
	 */
	private boolean iModify = true;
	/**
	 * Whether the delete button is labelled Stornieren instead of Löschen.
	 */
	private boolean iStorno;

	public DanDetailButtonPanel(BasicController pController) {
		super();
		setSubPanel();
		iController = pController;
		iNew = GUIFactory.getButtonNeu(GUIFactory.getResourceString("danDetailButtonPanel.newButton.tooltip"), pEvent -> newButton_ActionPerformed());
		iSave = GUIFactory.getButtonSpeichern(GUIFactory.getResourceString("danDetailButtonPanel.SaveButton.tooltip"),
				pEvent -> saveButton_actionPerformed());
		iCancel = GUIFactory.getButtonAbbrechen(GUIFactory.getResourceString("danDetailButtonPanel.cancelButton.tooltip"),
				pEvent -> cancelButton_actionPerformed());
		iDelete = GUIFactory.getButtonImage("delete.gif", "Löschen", pEvent -> deleteButton_ActionPerformed());
		iPrint = GUIFactory.getButtonImage("print.gif", "Drucken", pEvent -> printButton_ActionPerformed());
		// One row in columns 0 to 4, in the order new, save, cancel, delete, print; lX ends at 5,
		// the column iRight takes.
		int lX = 0;
		for (DanButton lButton : new DanButton[] { iNew, iSave, iCancel, iDelete, iPrint }) {
			addToPanel(lButton, lX++, 0);
		}
		addToPanel(iRight, lX, 0, 1, HORIZONTAL);
		// A fresh panel therefore offers new, delete and print, with save and cancel off.
		setNormal();
	}

	/**
	 * Only one listener is held: a second call replaces the first, and null brings back the direct
	 * controller calls.
	 */
	public void setDanDetailListener(DanDetailListener pListener) {
		iListener = pListener;
	}

	/** Weitere Komponente rechts neben den Knoepfen */
	public void addRight(Component pComponent) {
		// Each component gets the next column of iRight: with two already present, the third lands
		// in column 2.
		iRight.addToPanel(pComponent, iRight.getComponentCount(), 0);
	}

	/** Neu: ein Adapter legt selbst an, der Listener der Speichern-Knopfleiste bearbeitet seinen Datensatz; sonst leert der Controller die Detaildaten */
	protected void newButton_ActionPerformed() {
		if (!(iListener instanceof DanDetailAdapter || iListener instanceof DanDetailSaveButtonListener)) {
			// This runs before the listener hears the event, so a plain listener already sees
			// cleared detail data.
			iController.newDetailData();
		}
		if (iListener != null) {
			iListener.dan_detailPanelEditButtonClicked(new DanDetailEditEvent(this));
		}
	}

	protected void saveButton_actionPerformed() {
		if (iListener != null) {
			iListener.dan_detailPanelSaveButtonClicked(new DanDetailSaveEvent(this));
		} else {
			// The save-detail status is set before save(false), so the save call runs with it
			// raised.
			iController.setSaveDetailDataButtonStatus(true);
			iController.save(false);
		}
	}

	protected void cancelButton_actionPerformed() {
		if (iListener != null) {
			iListener.dan_detailPanelCancelButtonClicked(new DanDetailCancelEvent(this));
		} else {
			// Save statuses are cleared before cancel, so none remains after the cancel.
			iController.clearAllSaveButtonStatus();
			iController.cancel();
		}
	}

	protected void deleteButton_ActionPerformed() {
		if (iListener != null) {
			iListener.dan_detailPanelDeleteButtonClicked(new DanDetailDeleteEvent(this));
		} else {
			iController.deleteDetailData();
		}
	}

	protected void printButton_ActionPerformed() {
		if (iListener != null) {
			iListener.dan_detailPanelPrintButtonClicked(new DanDetailPrintEvent(this));
		} else {
			iController.printDetailData();
		}
	}

	// ------------------------------------------------------------ Zustaende

	/** Anzeigen: Neu, Loeschen, Drucken; nichts zu speichern */
	public void setNormal() {
		// New and delete follow iModify, while print is enabled in any case.
		iNew.setEnabled(iModify);
		iDelete.setEnabled(iModify);
		iPrint.setEnabled(true);
		iSave.setEnabled(false);
		iCancel.setEnabled(false);
	}

	/** Bearbeiten: speichern oder abbrechen */
	public void setEdit() {
		// Print is not touched and keeps its previous state; cancel stays enabled even without
		// change permission, so edit mode can always be left.
		iNew.setEnabled(false);
		iDelete.setEnabled(false);
		iSave.setEnabled(iModify);
		iCancel.setEnabled(true);
	}

	/** Neuer Datensatz: speichern oder abbrechen */
	public void setNew() {
		setEdit();
	}

	/** Neuer Datensatz, der schon bearbeitet wurde */
	public void setEditNew() {
		setEdit();
	}

	/** Alle Knoepfe gesperrt */
	public void setDisable() {
		// Only the enabled state changes; visibility set by the setXxxVisible methods stays as it
		// is.
		for (DanButton lButton : new DanButton[] { iNew, iSave, iCancel, iDelete, iPrint }) {
			lButton.setEnabled(false);
		}
	}

	/** Ohne Aenderungsrecht nur noch Drucken */
	public void updatePanel(boolean pModify) {
		iModify = pModify;
		// This only disables: updatePanel(true) enables nothing itself, and the stored flag takes
		// effect at the next setNormal or setEdit; cancel and print keep their state.
		if (!pModify) {
			iNew.setEnabled(false);
			iDelete.setEnabled(false);
			iSave.setEnabled(false);
		}
	}

	/** Der Loeschen-Knopf storniert */
	public void setStorniere() {
		setDeleteButtonToolTipTextStorno(true);
	}

	public void setDeleteButtonToolTipTextStorno(boolean pStorno) {
		iStorno = pStorno;
		// Only the tooltip changes; the click still calls deleteButton_ActionPerformed.
		iDelete.setToolTipText(iStorno ? "Stornieren" : "Löschen");
	}

	/** Die Knopfleiste wird nie schmaler als alle ihre Knoepfe */
	public void setMinimumSize() {
		// Uses the preferred size at call time, so components added later through addRight are not
		// counted.
		setMinimumSize(getPreferredSize());
	}

	// ------------------------------------------------------------ einzelne Knoepfe

	public boolean isSaveButtonEnabled() {
		return iSave.isEnabled();
	}

	public void setSaveButtonEnabled(boolean pEnabled) {
		iSave.setEnabled(pEnabled);
	}

	public void setSaveButtonVisible(boolean pVisible) {
		iSave.setVisible(pVisible);
	}

	public void setCancelButtonEnabled(boolean pEnabled) {
		iCancel.setEnabled(pEnabled);
	}

	public void setCancelButtonVisible(boolean pVisible) {
		iCancel.setVisible(pVisible);
	}

	public void setNewButtonEnabled(boolean pEnabled) {
		iNew.setEnabled(pEnabled);
	}

	public void setNewButtonVisible(boolean pVisible) {
		iNew.setVisible(pVisible);
	}

	public void setDeleteButtonEnabled(boolean pEnabled) {
		iDelete.setEnabled(pEnabled);
	}

	public void setDeleteButtonVisible(boolean pVisible) {
		iDelete.setVisible(pVisible);
	}

	public void setDeleteButtonToolTipText(String pText) {
		iDelete.setToolTipText(pText);
	}

	/** Standardsymbol des Loeschen-Knopfes */
	public void setDeleteButtonIcon() {
		setDeleteButtonIcon(GUIFactory.getIconNoException("delete.gif"));
	}

	public void setDeleteButtonIcon(Icon pIcon) {
		iDelete.setIcon(pIcon);
	}

	public void setPrintButtonEnabled(boolean pEnabled) {
		iPrint.setEnabled(pEnabled);
	}

	public void setPrintButtonVisible(boolean pVisible) {
		iPrint.setVisible(pVisible);
	}

	public void setPrintButtonTooltipText(String pText) {
		iPrint.setToolTipText(pText);
	}
}
