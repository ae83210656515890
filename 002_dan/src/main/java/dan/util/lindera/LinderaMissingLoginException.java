/*
 * Validation exception that only passes its message to DanValidationException and adds no state of
 * its own.
 */
package dan.util.lindera;

import dan.exceptionHandling.DanValidationException;

/** Benutzername oder Passwort fuer Lindera fehlen. */
public class LinderaMissingLoginException extends DanValidationException {

	private static final long serialVersionUID = 1L;

	public LinderaMissingLoginException(String pMessage) {
		super(pMessage);
	}
}
