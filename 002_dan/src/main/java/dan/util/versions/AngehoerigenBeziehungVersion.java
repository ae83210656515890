package dan.util.versions;

import dan.util.UtilTypAdapter;

/** Version der Daten einer Angehörigen-Beziehung (gespeichert als Nummer; ohne Wert gilt Version 1). */
public class AngehoerigenBeziehungVersion extends UtilTypAdapter<Long> {

	public static final AngehoerigenBeziehungVersion VERSION_1 = new AngehoerigenBeziehungVersion(1);

	/**
	 * Only VERSION_1 exists; it stores 1L, labelled "Version 1".
	 */
	public AngehoerigenBeziehungVersion(long pNummer) {
		super(AngehoerigenBeziehungVersion.class, Long.valueOf(pNummer), "Version " + pNummer);
	}
}
