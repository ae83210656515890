package dan.stammdaten.businessObjects;

/** Eine Kranken- und Pflegekasse in ihrer Rolle als Krankenkasse. */
public class Krankenkasse extends KrankenPflegeKasse {

	/**
	 * A KrankenkassenBeziehung reads its Kostentraeger as this class; see getKostentraegerKlasse.
	 */
	public Krankenkasse() {
	}

	public Krankenkasse(Long pId) {
		super(pId);
	}
}
