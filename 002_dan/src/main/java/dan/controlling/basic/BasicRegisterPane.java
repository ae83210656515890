/*
 * Keeps a Swing tabbed pane of BasicPanel tabs in step with a BasicController. Every change of
 * selection runs through tabChanged. It first asks the registered handlers whether the previous
 * tab may be left, then offers to save unsaved changes, and otherwise puts the previous selection
 * back. iLastIndex holds the last accepted tab, and iIgnoreChange mutes the listener while the
 * pane changes its own selection. Only the selected panel gets the current business object at
 * once; the other panels get it when they are selected.
 */
package dan.controlling.basic;

import java.util.ArrayList;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import dan.controlling.AbstractController;
import dan.framework.WBNewFrameworkTabChangeHandler;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Register einer Maske; jedes Register ist ein BasicPanel. Vor dem Wechsel wird bei ungespeicherten
 * Aenderungen nachgefragt; das neue Register erhaelt den aktuellen Datensatz.
 */
public class BasicRegisterPane extends JTabbedPane {

	private final BasicController iController;
	private BusinessObject iBusinessObject;
	/**
	 * -1 means no tab has been accepted yet; the first addBasicPanel that finds a selection sets
	 * it.
	 */
	private int iLastIndex = -1;
	private boolean iIgnoreChange;
	private boolean iSaveWarningWithoutNo;
	private final ArrayList<WBNewFrameworkTabChangeHandler> iTabChangeHandler = new ArrayList<>();
	private final ArrayList<ChangeListener> iTabChangeListeners = new ArrayList<>();

	public BasicRegisterPane(BasicController pController) {
		iController = pController;
		addChangeListener(pEvent -> tabChanged());
	}

	void addBasicPanel(String pTitle, BasicPanel pPanel) {
		// ein Register mit eigener Nummer (Recht in der Liste der Maske) behaelt sie
		if (pPanel.getRegisterNr() < 0) {
			// The number then matches the tab position, e.g. the third tab added without its own
			// number gets 2.
			pPanel.setRegisterNr(getTabCount());
		}
		// Adding the first tab makes JTabbedPane select it and fire a change event, so the flag
		// keeps tabChanged from running during addTab.
		iIgnoreChange = true;
		try {
			addTab(pTitle, pPanel);
		} finally {
			iIgnoreChange = false;
		}
		// After the first tab is added the selection is 0, so 0 becomes the accepted tab without
		// activating a panel.
		if (iLastIndex < 0) {
			iLastIndex = getSelectedIndex();
		}
	}

	public BasicPanel getBasicPanelAt(int pIndex) {
		return (BasicPanel) getComponentAt(pIndex);
	}

	public BasicPanel getSelectedBasicPanel() {
		return (BasicPanel) getSelectedComponent();
	}

	/** Meldet den Wechsel des Registers (nach dem Wechsel) */
	public void addTabChangeListener(ChangeListener pListener) {
		iTabChangeListeners.add(pListener);
	}

	/** Wird vor dem Verlassen eines Registers gefragt (Register des neuen Frameworks) */
	public void addTabChangeHandler(WBNewFrameworkTabChangeHandler pHandler) {
		iTabChangeHandler.add(pHandler);
	}

	/** Beim Wechsel mit ungespeicherten Daten nur "Ja / Abbrechen" anbieten */
	public void setSaveWarningWithoutNo(boolean pWithoutNo) {
		iSaveWarningWithoutNo = pWithoutNo;
	}

	/** Register ohne Leserecht werden gesperrt */
	public void setRegisterRechteDisable() {
		setRegisterRechteDisable(true);
	}

	/** pDisable: Register ohne Leserecht sperren; false: alle Register freigeben */
	public void setRegisterRechteDisable(boolean pDisable) {
		for (int i = 0; i < getTabCount(); i++) {
			// A tab stays enabled if disabling is off, if the controller has no per-register
			// rights, or if display is allowed for the tab's register number.
			setEnabledAt(i, !pDisable || !iController.isBasicRegisterRecht() || iController.isDisplayAllowed(getBasicPanelAt(i).getRegisterNr()));
		}
	}

	private void tabChanged() {
		// Returning here stops recursion when a tab is reselected or when setSelectedIndex below
		// puts iLastIndex back.
		if (iIgnoreChange || getSelectedIndex() == iLastIndex) {
			return;
		}
		for (WBNewFrameworkTabChangeHandler lHandler : iTabChangeHandler) {
			// An iLastIndex outside the current tab count skips the handler check instead of
			// failing in getComponentAt.
			if (iLastIndex >= 0 && iLastIndex < getTabCount() && !lHandler.isWechselErlaubt(getComponentAt(iLastIndex))) {
				iIgnoreChange = true;
				try {
					setSelectedIndex(iLastIndex);
				} finally {
					iIgnoreChange = false;
				}
				return;
			}
		}
		if (iController.getSaveButtonStatusAny()) {
			String lOption = iSaveWarningWithoutNo ? iController.showNotSavedWarningDialogYesCancel()
					: iController.showNotSavedWarningDialogYesNoCancel();
			boolean lContinue = false;
			// YES saves and goes on only if the controller reports a successful save. NO clears
			// every save-button state. Cancel, or any other answer, leaves lContinue false and
			// restores the old tab.
			if (AbstractController.YES_OPTION.equals(lOption)) {
				iController.save(false);
				lContinue = iController.getSaveStatus();
			} else if (AbstractController.NO_OPTION.equals(lOption)) {
				iController.clearAllSaveButtonStatus();
				lContinue = true;
			}
			if (!lContinue) {
				iIgnoreChange = true;
				try {
					setSelectedIndex(iLastIndex);
				} finally {
					iIgnoreChange = false;
				}
				return;
			}
		}
		iLastIndex = getSelectedIndex();
		BasicPanel lPanel = getSelectedBasicPanel();
		if (lPanel != null) {
			iController.setCurrentActivatedTab(getTitleAt(iLastIndex));
			// The panel is filled with the record while the controller ignores save events, and
			// the finally block always turns them back on.
			iController.setIgnoreSaveEvents(true);
			try {
				lPanel.setBusinessObject(iBusinessObject);
			} finally {
				iController.setIgnoreSaveEvents(false);
			}
			lPanel.updatePanel(isModifyAllowed(lPanel));
			lPanel.panelAktivate();
		}
		// Copying the list lets a listener add or remove listeners while the loop runs without a
		// ConcurrentModificationException.
		for (ChangeListener lListener : new ArrayList<>(iTabChangeListeners)) {
			lListener.stateChanged(new ChangeEvent(this));
		}
	}

	private boolean isModifyAllowed(BasicPanel pPanel) {
		// With per-register rights, the panel's register number decides; otherwise the mask-wide
		// modify right applies.
		return iController.isBasicRegisterRecht() ? iController.isModifyAllowed(pPanel.getRegisterNr()) : iController.isModifyAllowed();
	}

	/** Datensatz fuer das gewaehlte Register (die anderen erhalten ihn beim Wechsel) */
	public void setBusinessObject(BusinessObject pBusinessObject) {
		iBusinessObject = pBusinessObject;
		BasicPanel lPanel = getSelectedBasicPanel();
		if (lPanel != null) {
			lPanel.setBusinessObject(pBusinessObject);
		}
	}

	public void clearAll() {
		for (int i = 0; i < getTabCount(); i++) {
			getBasicPanelAt(i).clearAll();
		}
	}

	public void updatePanel(boolean pModify) {
		BasicPanel lPanel = getSelectedBasicPanel();
		if (lPanel != null) {
			// Editing needs both the caller's flag and the right for this panel.
			lPanel.updatePanel(pModify && isModifyAllowed(lPanel));
		}
	}

	/** Zu speichernde Detaildaten des gewaehlten Registers */
	public ArrayList getSaveDetailDataList() throws Exception {
		BasicPanel lPanel = getSelectedBasicPanel();
		// With no tab selected, the result is an empty list rather than null.
		return lPanel == null ? new ArrayList<>() : lPanel.getSaveDetailDataList();
	}
}
