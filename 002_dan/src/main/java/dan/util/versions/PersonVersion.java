package dan.util.versions;

import dan.util.UtilTypAdapter;

/** Version der Daten einer Person (gespeichert als Nummer; ohne Wert gilt Version 1). */
public class PersonVersion extends UtilTypAdapter<Long> {

	public PersonVersion(long pNummer) {
		super(PersonVersion.class, Long.valueOf(pNummer), "Version " + pNummer);
	}
}
