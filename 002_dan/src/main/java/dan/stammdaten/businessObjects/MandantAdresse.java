package dan.stammdaten.businessObjects;

/** Die Anschrift des Mandanten (der Einrichtung), etwa als Empfaenger, wenn die Rechnung im Heim verbleibt. */
public class MandantAdresse extends JuristischePerson {

	public MandantAdresse() {
	}

	/**
	 * Passes pId on to the superclass constructor; no further values are set here.
	 */
	public MandantAdresse(Long pId) {
		super(pId);
	}
}
