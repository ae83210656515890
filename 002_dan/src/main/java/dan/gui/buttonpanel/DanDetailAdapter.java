package dan.gui.buttonpanel;

import java.awt.event.ActionEvent;

/**
 * Vereinfachter Listener: die Unterklasse setzt die Knoepfe um, die sie braucht; die uebrigen bewirken
 * nichts.
 */
public abstract class DanDetailAdapter implements DanDetailListener {

	/** Neu; ohne Umsetzung geschieht nichts */
	public void newButton_ActionPerformed() {
	}

	/** Abbrechen; ohne Umsetzung geschieht nichts */
	public void cancelButton_actionPerformed() {
	}

	/** Abbrechen mit dem Ereignis des Knopfes; ohne Umsetzung cancelButton_actionPerformed() */
	public void cancel(ActionEvent pEvent) {
		// Default path for cancel events; overriding cancel replaces this call.
		cancelButton_actionPerformed();
	}

	/** @return true, wenn gespeichert wurde; ohne Umsetzung wird nichts gespeichert */
	public boolean saveButton_actionPerformed() {
		return false;
	}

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
		// The result of the save is ignored here.
		saveButton_actionPerformed();
	}

	@Override
	public void dan_detailPanelCancelButtonClicked(DanDetailCancelEvent pEvent) {
		// Wraps the event as an ActionEvent with the command "cancel" and the original source.
		cancel(new ActionEvent(pEvent.getSource(), ActionEvent.ACTION_PERFORMED, "cancel"));
	}

	@Override
	public void dan_detailPanelCancelAndFreeButtonClicked(DanDetailCancelAndFreeEvent pEvent) {
		// Calls cancelButton_actionPerformed directly and skips cancel(ActionEvent); an override
		// of cancel does not apply to this path.
		cancelButton_actionPerformed();
	}

	@Override
	public void dan_detailPanelDeleteButtonClicked(DanDetailDeleteEvent pEvent) {
		deleteButton_ActionPerformed();
	}

	@Override
	public void dan_detailPanelEditButtonClicked(DanDetailEditEvent pEvent) {
		// The edit event triggers the "new" action.
		newButton_ActionPerformed();
	}

	@Override
	public void dan_detailPanelPrintButtonClicked(DanDetailPrintEvent pEvent) {
		printButton_ActionPerformed();
	}
}
