package dan.bewegungsdaten.uebernahme;

import java.util.ArrayList;

import dan.stammdaten.businessObjects.BusinessObject;

/** Empfaengt die in einer Maske zur Uebernahme ausgewaehlten Datensaetze */
public interface DanUebernahmeListener {

	/**
	 * Any exception passes to the caller.
	 */
	void uebernehmen(ArrayList<BusinessObject> pAuswahl) throws Exception;
}
