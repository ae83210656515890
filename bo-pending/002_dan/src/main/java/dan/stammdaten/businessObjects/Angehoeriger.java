package dan.stammdaten.businessObjects;

/** Ein Angehoeriger eines Bewohners. */
public class Angehoeriger extends Bezugsperson {

	public Angehoeriger() {
	}

	public Angehoeriger(Long pId) {
		super(pId);
	}
}
