package dan.util.versions;

import dan.util.UtilTypAdapter;

/** Version der Daten einer Betreuer-Beziehung (gespeichert als Nummer; ohne Wert gilt Version 1). */
public class BetreuerBeziehungVersion extends UtilTypAdapter<Long> {

	/**
	 * The display text comes from the number, so VERSION_1 shows as "Version 1".
	 */
	public static final BetreuerBeziehungVersion VERSION_1 = new BetreuerBeziehungVersion(1);

	public BetreuerBeziehungVersion(long pNummer) {
		super(BetreuerBeziehungVersion.class, Long.valueOf(pNummer), "Version " + pNummer);
	}
}
