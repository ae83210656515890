package dan.controlling.basic;

import java.util.ArrayList;

import dan.application.Application;
import dan.bewegungsdaten.uebernahme.DanUebernahmeListener;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Auswahl von Datensaetzen in einer Maske, die an den Aufrufer uebergeben werden (Uebernahme).
 * Ausgangspunkt ist die uebergebene Liste; uebernommen wird nur mit Aenderungsrecht.
 */
public class BasicUebernahmeSelection {

	private final BasicController iController;
	private final boolean iSingle;
	private final ArrayList<BusinessObject> iOrgList;
	private final ArrayList<BusinessObject> iSelection;
	private final DanUebernahmeListener iListener;
	private final Object iRight;
	private boolean iDone;

	public BasicUebernahmeSelection(BasicController pController, boolean pSingle, ArrayList<BusinessObject> pOrgList,
			DanUebernahmeListener pListener, Object pRight) {
		iController = pController;
		iSingle = pSingle;
		// The list is copied so the caller's later changes do not affect the comparison. A null
		// list counts as empty.
		iOrgList = pOrgList == null ? new ArrayList<>() : new ArrayList<>(pOrgList);
		iSelection = new ArrayList<>(iOrgList);
		iListener = pListener;
		iRight = pRight;
	}

	/** Waehlt den Datensatz aus oder ab (bei Einzelauswahl ersetzt er die bisherige Auswahl) */
	public void setSelected(BusinessObject pBusinessObject, boolean pSelected) {
		if (pSelected) {
			if (iSingle) {
				iSelection.clear();
			}
			if (!iSelection.contains(pBusinessObject)) {
				iSelection.add(pBusinessObject);
			}
		} else {
			iSelection.remove(pBusinessObject);
		}
		// The comparison depends on order. Removing an entry and selecting it again puts it at the
		// end, so the selection counts as changed.
		iController.setSaveButtonStatus(isUebernahmeSelectionChanged());
	}

	public boolean isUebernahmeSelectionDone() {
		return iDone;
	}

	public boolean isUebernahmeSelectionChanged() {
		return !iSelection.equals(iOrgList);
	}

	/** Uebergibt die Auswahl an den Aufrufer */
	public void doUebernahmeSelectionInternal() throws Exception {
		// Without modify rights the listener is never called, but the selection still counts as
		// done.
		if (Application.hasModifyRights(iRight)) {
			iListener.uebernehmen(new ArrayList<>(iSelection));
		}
		iDone = true;
	}

	/** Verwirft die Auswahl */
	public void cancelUebernahmeSelectionInternal() {
		iSelection.clear();
		iSelection.addAll(iOrgList);
		iDone = true;
	}
}
