package dan.stammdaten.businessObjects;

/** Ein Angehoeriger eines Bewohners. */
public class Angehoeriger extends Bezugsperson {

	/**
	 * Adds no fields or methods to Bezugsperson; the class itself marks the role.
	 */
	public Angehoeriger() {
	}

	public Angehoeriger(Long pId) {
		super(pId);
	}

	/** Die Person pPerson (gleiche ID und Werte) als Angehoeriger */
	public Angehoeriger(NatuerlichePerson pPerson) {
		super(pPerson);
	}
}
