package dan.stammdaten.businessObjects;


public class SozialamtBeziehung extends KostentraegerBeziehung {

	public SozialamtBeziehung() {
	}

	public SozialamtBeziehung(Long pId) {
		super(pId);
	}
}
