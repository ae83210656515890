package dan.stammdaten.businessObjects;

/** Eine Bezugsperson eines Bewohners (Angehoeriger oder Betreuer). */
public class Bezugsperson extends NatuerlichePerson {

	public Bezugsperson() {
	}

	public Bezugsperson(Long pId) {
		super(pId);
	}

	/** Die Person pPerson (gleiche ID und Werte) als Bezugsperson */
	public Bezugsperson(NatuerlichePerson pPerson) {
		super(pPerson);
	}
}
