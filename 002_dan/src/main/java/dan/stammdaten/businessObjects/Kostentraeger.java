package dan.stammdaten.businessObjects;

/** Ein Kostentraeger: Kranken-/Pflegekasse, Sozialamt oder Rentenstelle. */
public class Kostentraeger extends JuristischePerson {

	public Kostentraeger() {
	}

	/**
	 * pId is handed to the superclass as the id of this Kostentraeger.
	 */
	public Kostentraeger(Long pId) {
		super(pId);
	}
}
