package dan.bewegungsdaten.wbkalender.bridges;

import dan.stammdaten.businessObjects.BusinessObject;

/** Was ein Dialog eines Moduls von der Maske bekommt, die ihn oeffnet: den aktuellen Datensatz, und wie sie sich danach neu zeigt */
public interface WBConnectorAmbulantDialog {

	/**
	 * The record the opening mask currently shows.
	 */
	BusinessObject getBO();

	/**
	 * Called by the dialog so the opening mask shows changed data.
	 */
	void refresh();
}
