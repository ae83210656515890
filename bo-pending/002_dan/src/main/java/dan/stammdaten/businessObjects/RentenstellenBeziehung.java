package dan.stammdaten.businessObjects;


public class RentenstellenBeziehung extends KostentraegerBeziehung {

	public RentenstellenBeziehung() {
	}

	public RentenstellenBeziehung(Long pId) {
		super(pId);
	}
}
