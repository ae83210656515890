/*
 * Holds one controller's wanted tool-bar state as flags and copies them onto the shared
 * ApplicationToolbar only while it is that tool bar's active status. restore makes it active and
 * applies it; disableStatus and removeAllToolbars give the tool bar up and disable its buttons.
 * Each setter stores its flag and calls apply. apply is skipped while holdRestore calls outnumber
 * freeRestore calls, so the last freeRestore writes a batch of changes in one go.
 */
package dan.application;

import dan.gui.DanButton;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Zustand der Werkzeugleiste fuer einen Controller. Der Zustand des aktiven Controllers wird auf die
 * Werkzeugleiste uebertragen; zwischen holdRestore und freeRestore werden Aenderungen gesammelt.
 */
public class ApplicationToolbarStatus {

	public static final int TT_NORMAL = 0;
	public static final int TT_ZURUECK = 1;
	/**
	 * Indexed by TT_NORMAL and TT_ZURUECK; the requery tooltip setters take one of these indexes.
	 */
	static final String[] TT_TEXT = { "Daten neu laden", "Zurück zum vorherigen Datensatz" };

	private ApplicationToolbar iToolbar;
	/**
	 * Nesting counter: holdRestore increments it, and freeRestore decrements it but never below
	 * zero.
	 */
	private int iHold;
	private boolean iFirst, iPrevious, iNext, iLast, iNew, iSave, iDelete, iRequery, iAmpel;
	/**
	 * User switch and mail default to enabled; every other flag starts false.
	 */
	private boolean iUebernahmeVisible, iUebernahme, iBenutzerwechsel = true, iMail = true, iDeleteStorno;
	private String iRequeryTooltip = TT_TEXT[TT_NORMAL];

	public ApplicationToolbarStatus(ApplicationToolbar pToolbar) {
		iToolbar = pToolbar;
	}

	/** Uebernimmt diesen Zustand in die Werkzeugleiste (der Controller wird aktiv) */
	public void restore() {
		if (iToolbar != null) {
			iToolbar.setActiveStatus(this);
			apply();
		}
	}

	public void holdRestore() {
		iHold++;
	}

	public void freeRestore() {
		if (iHold > 0) {
			iHold--;
		}
		// Applies even when the counter was already zero. With nested holds, only the call that
		// brings the counter to zero writes to the tool bar.
		apply();
	}

	/** Alle Knoepfe aus, der Zustand ist nicht mehr aktiv */
	public void disableStatus() {
		// Only the active status may disable the tool bar, so an inactive controller cannot clear
		// the buttons of the one being shown.
		if (iToolbar != null && iToolbar.getActiveStatus() == this) {
			iToolbar.setActiveStatus(null);
			applyDisabled(iToolbar);
		}
	}

	/** Loest den Zustand von der Werkzeugleiste (Controller in eigenem Fenster) */
	public void removeAllToolbars() {
		disableStatus();
		// With the reference gone, restore and apply no longer touch any tool bar for this status.
		iToolbar = null;
	}

	public void cleanup() {
		removeAllToolbars();
	}

	static void applyDisabled(ApplicationToolbar pToolbar) {
		for (DanButton lButton : new DanButton[] { pToolbar.iFirst, pToolbar.iPrevious, pToolbar.iNext, pToolbar.iLast,
				pToolbar.iNew, pToolbar.iSave, pToolbar.iDelete, pToolbar.iRequery, pToolbar.iPrint, pToolbar.iAmpel,
				pToolbar.iUebernahme }) {
			lButton.setEnabled(false);
		}
		// Print is disabled here, but apply always enables it once any status becomes active.
		pToolbar.iUebernahme.setVisible(false);
	}

	private void apply() {
		// Returns when the status is held, detached or not active. The stored flags are kept and
		// are written on the next restore or on the last freeRestore.
		if (iHold > 0 || iToolbar == null || iToolbar.getActiveStatus() != this) {
			return;
		}
		iToolbar.iFirst.setEnabled(iFirst);
		iToolbar.iPrevious.setEnabled(iPrevious);
		iToolbar.iNext.setEnabled(iNext);
		iToolbar.iLast.setEnabled(iLast);
		iToolbar.iNew.setEnabled(iNew);
		iToolbar.iSave.setEnabled(iSave);
		iToolbar.iDelete.setEnabled(iDelete);
		iToolbar.iDelete.setToolTipText(iDeleteStorno ? "Stornieren" : "Löschen");
		iToolbar.iRequery.setEnabled(iRequery);
		iToolbar.iRequery.setToolTipText(iRequeryTooltip);
		iToolbar.iPrint.setEnabled(true);
		iToolbar.iAmpel.setEnabled(iAmpel);
		iToolbar.iUebernahme.setVisible(iUebernahmeVisible);
		iToolbar.iUebernahme.setEnabled(iUebernahme);
		iToolbar.iBenutzerwechsel.setEnabled(iBenutzerwechsel);
		iToolbar.setMailButtonEnabled(iMail);
	}

	public boolean isSaveButtonEnabled() {
		return iSave;
	}

	public void setFirstButtonEnabled(boolean pEnabled) {
		iFirst = pEnabled;
		apply();
	}

	public void setPreviousButtonEnabled(boolean pEnabled) {
		iPrevious = pEnabled;
		apply();
	}

	public void setNextButtonEnabled(boolean pEnabled) {
		iNext = pEnabled;
		apply();
	}

	public void setLastButtonEnabled(boolean pEnabled) {
		iLast = pEnabled;
		apply();
	}

	public void setNewButtonEnabled(boolean pEnabled) {
		iNew = pEnabled;
		apply();
	}

	public void setSaveButtonEnabled(boolean pEnabled) {
		iSave = pEnabled;
		apply();
	}

	public void setDeleteButtonEnabled(boolean pEnabled) {
		iDelete = pEnabled;
		apply();
	}

	/** Loeschen-Knopf stellt Stornieren dar */
	public void setDeleteButtonStorno(boolean pStorno) {
		iDeleteStorno = pStorno;
		apply();
	}

	public void setRequeryButtonEnabled(boolean pEnabled) {
		iRequery = pEnabled;
		apply();
	}

	public void setRequeryButtonTooltip(int pType) {
		iRequeryTooltip = TT_TEXT[pType];
		apply();
	}

	/** Tooltip mit dem Datensatz, zu dem zurueckgekehrt wird */
	public void setRequeryButtonTooltip(int pType, BusinessObject pBusinessObject) {
		// Example: TT_ZURUECK with an object gives the back text, then ": " and the object's
		// toString; with null, nothing is appended.
		iRequeryTooltip = TT_TEXT[pType] + (pBusinessObject == null ? "" : ": " + pBusinessObject);
		apply();
	}

	public void setAmpelEnabled(boolean pEnabled) {
		iAmpel = pEnabled;
		apply();
	}

	public void setUebernahmebuttonVisible(boolean pVisible) {
		iUebernahmeVisible = pVisible;
		apply();
	}

	public void setUebernahmebuttonEnabled(boolean pEnabled) {
		iUebernahme = pEnabled;
		apply();
	}

	public void setBenutzerwechselButtonEnabled(boolean pEnabled) {
		iBenutzerwechsel = pEnabled;
		apply();
	}

	public void setMailButtonEnabled(boolean pEnabled) {
		iMail = pEnabled;
		apply();
	}
}
