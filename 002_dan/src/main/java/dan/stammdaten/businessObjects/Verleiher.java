package dan.stammdaten.businessObjects;

/** Ein Verleiher von Hilfsmitteln. */
public class Verleiher extends JuristischePerson {

	public Verleiher() {
	}

	/**
	 * Only passes the id on to the JuristischePerson constructor.
	 */
	public Verleiher(Long pId) {
		super(pId);
	}
}
