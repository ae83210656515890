package dan.util.versions;

import dan.util.UtilTypAdapter;

/** Version der Daten einer Person (gespeichert als Nummer; ohne Wert gilt Version 1). */
public class PersonVersion extends UtilTypAdapter<Long> {

	public static final PersonVersion VERSION_1 = new PersonVersion(1);
	public static final PersonVersion VERSION_2 = new PersonVersion(2);

	public PersonVersion(long pNummer) {
		// The display text follows the number: new PersonVersion(2) shows as "Version 2".
		super(PersonVersion.class, Long.valueOf(pNummer), "Version " + pNummer);
	}
}
