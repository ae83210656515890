package dan.stammdaten.businessObjects;


public class KrankenkassenBeziehung extends KostentraegerBeziehung {

	public KrankenkassenBeziehung() {
	}

	public KrankenkassenBeziehung(Long pId) {
		super(pId);
	}
}
