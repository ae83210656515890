package dan.util.versions;

import dan.util.UtilTypAdapter;

/** Version der Daten einer Betreuer-Beziehung (gespeichert als Nummer; ohne Wert gilt Version 1). */
public class BetreuerBeziehungVersion extends UtilTypAdapter<Long> {

	public BetreuerBeziehungVersion(long pNummer) {
		super(BetreuerBeziehungVersion.class, Long.valueOf(pNummer), "Version " + pNummer);
	}
}
