package dan.util.versions;

import dan.util.UtilTypAdapter;

/** Version der Daten einer ärztlichen Verordnung (gespeichert als Nummer; ohne Wert gilt Version 1). */
public class AerztlicheVerordnungVersion extends UtilTypAdapter<Long> {

	public AerztlicheVerordnungVersion(long pNummer) {
		super(AerztlicheVerordnungVersion.class, Long.valueOf(pNummer), "Version " + pNummer);
	}
}
