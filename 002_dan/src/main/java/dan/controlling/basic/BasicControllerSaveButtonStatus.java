/*
 * Takes a snapshot of the four save-button states of one controller when it is built, and
 * restoreStatus writes exactly those four values back to the same controller, so a caller can
 * change the buttons for a while and then return to the earlier state.
 */
package dan.controlling.basic;

/** Gemerkter Zustand der Speichern-Knoepfe eines Controllers */
public class BasicControllerSaveButtonStatus {

	private final BasicController iController;
	private final boolean iSave;
	private final boolean iSaveAll;
	private final boolean iSaveDetailData;
	private final boolean iSaveDetailDataList;

	public BasicControllerSaveButtonStatus(BasicController pController) {
		iController = pController;
		iSave = pController.getSaveButtonStatus();
		iSaveAll = pController.getSaveAllButtonStatus();
		iSaveDetailData = pController.getSaveDetailDataButtonStatus();
		iSaveDetailDataList = pController.getSaveDetailDataListButtonStatus();
	}

	/**
	 * Can be called more than once; each call sets the same saved values again.
	 */
	public void restoreStatus() {
		iController.setSaveButtonStatus(iSave);
		iController.setSaveAllButtonStatus(iSaveAll);
		iController.setSaveDetailDataButtonStatus(iSaveDetailData);
		iController.setSaveDetailDataListButtonStatus(iSaveDetailDataList);
	}
}
