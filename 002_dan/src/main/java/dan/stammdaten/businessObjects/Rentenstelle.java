package dan.stammdaten.businessObjects;

import dan.util.KostentraegerArt;

/** Eine Rentenstelle oder sonstige Stelle, die Kosten traegt. */
public class Rentenstelle extends Kostentraeger {

	public Rentenstelle() {
	}

	public Rentenstelle(Long pId) {
		super(pId);
	}

	@Override
	public KostentraegerArt getRolle() {
		// The role is fixed by the class, not read from the row; each call builds a new
		// KostentraegerArt.
		return KostentraegerArt.createRentenstelleKostentraegerArt();
	}
}
