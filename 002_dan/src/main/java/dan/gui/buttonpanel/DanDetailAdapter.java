package dan.gui.buttonpanel;

/**
 * Vereinfachter Listener: Neu, Abbrechen und Speichern muessen umgesetzt werden, Loeschen, Drucken und
 * Kopieren nach Bedarf.
 */
public abstract class DanDetailAdapter implements DanDetailListener {

	public abstract void newButton_ActionPerformed();

	public abstract void cancelButton_actionPerformed();

	/** @return true, wenn gespeichert wurde */
	public abstract boolean saveButton_actionPerformed();

	/** Loeschen; ohne Umsetzung geschieht nichts */
	public void deleteButton_ActionPerformed() {
	}

	/** Drucken; ohne Umsetzung geschieht nichts */
	public void printButton_ActionPerformed() {
	}

	/** Kopieren; ohne Umsetzung geschieht nichts */
	public void copyButton_actionPerformed() {
	}

	@Override
	public void dan_detailPanelSaveButtonClicked(DanDetailSaveEvent pEvent) {
		saveButton_actionPerformed();
	}

	@Override
	public void dan_detailPanelCancelButtonClicked(DanDetailCancelEvent pEvent) {
		cancelButton_actionPerformed();
	}

	@Override
	public void dan_detailPanelCancelAndFreeButtonClicked(DanDetailCancelAndFreeEvent pEvent) {
		cancelButton_actionPerformed();
	}

	@Override
	public void dan_detailPanelDeleteButtonClicked(DanDetailDeleteEvent pEvent) {
		deleteButton_ActionPerformed();
	}

	@Override
	public void dan_detailPanelEditButtonClicked(DanDetailEditEvent pEvent) {
		newButton_ActionPerformed();
	}

	@Override
	public void dan_detailPanelPrintButtonClicked(DanDetailPrintEvent pEvent) {
		printButton_ActionPerformed();
	}
}
