package dan.stammdaten.businessObjects;

/** Eine Kranken- und Pflegekasse in ihrer Rolle als Pflegekasse. */
public class Pflegekasse extends KrankenPflegeKasse {

	/**
	 * Adds no columns or behaviour. Only the type distinguishes it from KostentraegerBeziehung
	 * references to other roles.
	 */
	public Pflegekasse() {
	}

	public Pflegekasse(Long pId) {
		super(pId);
	}
}
