package dan.stammdaten.businessObjects;


public class PflegekassenBeziehung extends KostentraegerBeziehung {

	public PflegekassenBeziehung() {
	}

	public PflegekassenBeziehung(Long pId) {
		super(pId);
	}
}
