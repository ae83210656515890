package dan.gui.buttonpanel;

/**
 * Listener der Knopfleiste eines Detailbereichs, den der Controller der Maske speichert: Speichern
 * speichert ueber den Controller, Bearbeiten schaltet die Knopfleiste in den Bearbeitungszustand.
 * Die Unterklasse reagiert auf Speichern, Verwerfen, Drucken und Loeschen.
 */
public abstract class DanDetailSaveButtonListener implements DanDetailListener {

	public abstract void onSave();

	public abstract void onReject();

	public abstract void onPrint();

	public abstract void onDelete();

	@Override
	public void dan_detailPanelSaveButtonClicked(DanDetailSaveEvent pEvent) {
		// The source must be a DanDetailButtonPanel; any other source throws ClassCastException.
		DanDetailButtonPanel lPanel = (DanDetailButtonPanel) pEvent.getSource();
		lPanel.iController.save(false);
		// Only a successful save returns the panel to display and calls onSave. A failed save
		// leaves the edit state, so the user can correct the input or cancel.
		if (lPanel.iController.getSaveStatus()) {
			lPanel.setNormal();
			onSave();
		}
	}

	@Override
	public void dan_detailPanelCancelButtonClicked(DanDetailCancelEvent pEvent) {
		reject((DanDetailButtonPanel) pEvent.getSource());
	}

	@Override
	public void dan_detailPanelCancelAndFreeButtonClicked(DanDetailCancelAndFreeEvent pEvent) {
		reject((DanDetailButtonPanel) pEvent.getSource());
	}

	/**
	 * Cancel and cancel-and-free discard alike: clear the save status, return to display, then
	 * call onReject.
	 */
	private void reject(DanDetailButtonPanel pPanel) {
		pPanel.iController.clearAllSaveButtonStatus();
		pPanel.setNormal();
		onReject();
	}

	@Override
	public void dan_detailPanelDeleteButtonClicked(DanDetailDeleteEvent pEvent) {
		onDelete();
	}

	@Override
	public void dan_detailPanelEditButtonClicked(DanDetailEditEvent pEvent) {
		((DanDetailButtonPanel) pEvent.getSource()).setEdit();
	}

	@Override
	public void dan_detailPanelPrintButtonClicked(DanDetailPrintEvent pEvent) {
		onPrint();
	}
}
