package dan.stammdaten.businessObjects;

import dan.util.Uhr;

/** Der aktuelle Stand der Personendaten eines Bewohners, ab jetzt gueltig */
public class PersonenHistorieBewohner extends PersonenHistorie {

	/**
	 * Reads each value under its PERS_ name and stores it under the PEHI_ name from spalte.
	 */
	public PersonenHistorieBewohner(Bewohner pBewohner) {
		setValue(PEHI_PERS_ID, pBewohner);
		// The current time, not a date, so a later state on the same day sorts ahead of this one.
		setValue(PEHI_GUELTIG_AB, Uhr.getTime());
		for (String lSpalte : PERSONEN_SPALTEN) {
			setValue(spalte(lSpalte), pBewohner.getValue(lSpalte));
		}
		setValue("PEHI_GEBURTSDATUM", pBewohner.getGeburtsdatum());
	}
}
