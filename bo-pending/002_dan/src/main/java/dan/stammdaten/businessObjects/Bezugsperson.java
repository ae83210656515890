package dan.stammdaten.businessObjects;

/** Eine Bezugsperson eines Bewohners (Angehoeriger oder Betreuer). */
public class Bezugsperson extends NatuerlichePerson {

	public Bezugsperson() {
	}

	public Bezugsperson(Long pId) {
		super(pId);
	}
}
