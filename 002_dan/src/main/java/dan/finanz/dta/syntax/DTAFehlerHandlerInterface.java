package dan.finanz.dta.syntax;

/** Sammelt Fehler beim Schreiben, damit der Export weiterlaufen kann */
public interface DTAFehlerHandlerInterface
{
	/**
	 * Gets one message per invalid value, and the value is still written.
	 */
	void addFehler(String pFehler);
}
