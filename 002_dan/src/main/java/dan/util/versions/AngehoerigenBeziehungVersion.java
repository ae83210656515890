package dan.util.versions;

import dan.util.UtilTypAdapter;

/** Version der Daten einer Angehörigen-Beziehung (gespeichert als Nummer; ohne Wert gilt Version 1). */
public class AngehoerigenBeziehungVersion extends UtilTypAdapter<Long> {

	public AngehoerigenBeziehungVersion(long pNummer) {
		super(AngehoerigenBeziehungVersion.class, Long.valueOf(pNummer), "Version " + pNummer);
	}
}
