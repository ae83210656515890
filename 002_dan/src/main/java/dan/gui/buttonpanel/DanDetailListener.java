package dan.gui.buttonpanel;

/** Reaktion auf die Knoepfe der Knopfleiste eines Detailbereichs */
public interface DanDetailListener {

	/**
	 * Once set, a listener replaces the controller's own action for Save, Cancel, Delete and
	 * Print. New still clears data for plain listeners.
	 */
	void dan_detailPanelSaveButtonClicked(DanDetailSaveEvent pEvent);

	void dan_detailPanelCancelButtonClicked(DanDetailCancelEvent pEvent);

	/**
	 * DanDetailSaveButtonListener handles this exactly like Cancel.
	 */
	void dan_detailPanelCancelAndFreeButtonClicked(DanDetailCancelAndFreeEvent pEvent);

	void dan_detailPanelDeleteButtonClicked(DanDetailDeleteEvent pEvent);

	/** Neu bzw. Bearbeiten beginnen */
	void dan_detailPanelEditButtonClicked(DanDetailEditEvent pEvent);

	void dan_detailPanelPrintButtonClicked(DanDetailPrintEvent pEvent);
}
