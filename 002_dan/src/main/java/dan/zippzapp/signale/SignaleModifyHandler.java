package dan.zippzapp.signale;

import java.util.HashMap;

import dan.stammdaten.businessObjects.BewohnerSignal;
import dan.stammdaten.businessObjects.Signal;

/**
 * Die Signale des aktuellen Bewohners und der Bearbeitungsstand, der mit ihnen beginnt.
 */
public class SignaleModifyHandler {

	private HashMap<Signal, BewohnerSignal> iActual = new HashMap<>();
	private HashMap<Signal, BewohnerSignal> iModified = new HashMap<>();

	void setActualSignalListe(HashMap<Signal, BewohnerSignal> pSignale) {
		// Null becomes an empty map, so later copies and lookups never meet null.
		iActual = pSignale == null ? new HashMap<>() : pSignale;
	}

	/** Der Bearbeitungsstand beginnt mit den aktuellen Signalen */
	public void initModifiedSignalListe() {
		// Shallow copy: adding or removing keys here leaves iActual alone, but the BewohnerSignal
		// objects are shared.
		iModified = new HashMap<>(iActual);
	}

	public HashMap<Signal, BewohnerSignal> getModifiedSignalListe() {
		// This is the live map, not a copy; callers change the editing state through it.
		return iModified;
	}
}
