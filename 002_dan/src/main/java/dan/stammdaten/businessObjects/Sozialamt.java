/*
 * A Kostentraeger whose role is always the Sozialhilfe KostentraegerArt from
 * createSozialhilfeKostentraegerArt.
 */
package dan.stammdaten.businessObjects;

import dan.util.KostentraegerArt;

/** Ein Sozialamt (Kostentraeger der Sozialhilfe). */
public class Sozialamt extends Kostentraeger {

	public Sozialamt() {
	}

	public Sozialamt(Long pId) {
		super(pId);
	}

	@Override
	public KostentraegerArt getRolle() {
		return KostentraegerArt.createSozialhilfeKostentraegerArt();
	}
}
