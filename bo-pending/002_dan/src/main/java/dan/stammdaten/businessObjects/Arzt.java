package dan.stammdaten.businessObjects;

/** Ein Arzt. */
public class Arzt extends NatuerlichePerson {

	public Arzt() {
	}

	public Arzt(Long pId) {
		super(pId);
	}

	public Fachgebiet getFachgebiet() {
		return (Fachgebiet) getValue("PERS_FACH_ID");
	}
}
