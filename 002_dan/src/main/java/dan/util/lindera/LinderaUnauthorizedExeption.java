package dan.util.lindera;

import dan.exceptionHandling.DanException;

/** Lindera hat die Anmeldung oder die Anfrage abgelehnt (HTTP 401/403). */
public class LinderaUnauthorizedExeption extends DanException {

	private static final long serialVersionUID = 1L;

	public LinderaUnauthorizedExeption(String pMessage) {
		super(pMessage);
	}
}
