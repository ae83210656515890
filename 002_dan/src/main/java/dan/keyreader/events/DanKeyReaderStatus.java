package dan.keyreader.events;

/** Zustand des Schluessellesers */
public enum DanKeyReaderStatus {
	KEIN_LESER, KEIN_SCHLUESSEL, SCHLUESSEL_ERKANNT
}
