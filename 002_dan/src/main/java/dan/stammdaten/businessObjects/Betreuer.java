package dan.stammdaten.businessObjects;

/** Ein gesetzlicher Betreuer eines Bewohners. */
public class Betreuer extends Bezugsperson {

	public Betreuer() {
	}

	public Betreuer(Long pId) {
		super(pId);
	}

	/** Die Person pPerson (gleiche ID und Werte) als Betreuer */
	public Betreuer(NatuerlichePerson pPerson) {
		// Betreuer declares no columns or methods beyond these constructors.
		super(pPerson);
	}
}
