package dan.finanz.dta.exception;

/** Fehler beim Lesen oder Schreiben einer DTA-Datei */
public class DTAException extends Exception
{
	/**
	 * The message is shown to users as it is, for example per file.
	 */
	public DTAException(String pMessage)
	{
		super(pMessage);
	}
}
