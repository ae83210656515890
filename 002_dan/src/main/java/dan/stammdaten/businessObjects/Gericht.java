/*
 * A JuristischePerson subtype with no extra columns or behaviour; only its constructors are
 * declared.
 */
package dan.stammdaten.businessObjects;

/** Ein Gericht (Betreuungsgericht). */
public class Gericht extends JuristischePerson {

	public Gericht() {
	}

	public Gericht(Long pId) {
		super(pId);
	}
}
