package dan.util.lindera;

import dan.exceptionHandling.DanException;

/** Fehler der Lindera-Schnittstelle (Antwort ohne Daten, unbekannter Fehler, Host nicht erreichbar). */
public class LinderaApiException extends DanException {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message and no cause.
	 */
	public LinderaApiException(String pMessage) {
		super(pMessage);
	}
}
