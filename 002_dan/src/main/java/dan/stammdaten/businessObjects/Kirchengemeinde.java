/*
 * A JuristischePerson subtype with no extra columns or behaviour; only its constructors are
 * declared.
 */
package dan.stammdaten.businessObjects;

/** Eine Kirchengemeinde. */
public class Kirchengemeinde extends JuristischePerson {

	public Kirchengemeinde() {
	}

	public Kirchengemeinde(Long pId) {
		super(pId);
	}
}
