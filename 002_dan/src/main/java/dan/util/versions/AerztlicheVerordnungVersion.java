/*
 * Typed version number for medical prescription data: each instance passes its class, the number
 * as a Long and the text "Version n" to UtilTypAdapter.
 */
package dan.util.versions;

import dan.util.UtilTypAdapter;

/** Version der Daten einer ärztlichen Verordnung (gespeichert als Nummer; ohne Wert gilt Version 1). */
public class AerztlicheVerordnungVersion extends UtilTypAdapter<Long> {

	public static final AerztlicheVerordnungVersion VERSION_1 = new AerztlicheVerordnungVersion(1);
	public static final AerztlicheVerordnungVersion VERSION_2 = new AerztlicheVerordnungVersion(2);
	public static final AerztlicheVerordnungVersion VERSION_3 = new AerztlicheVerordnungVersion(3);
	public static final AerztlicheVerordnungVersion VERSION_4 = new AerztlicheVerordnungVersion(4);
	public static final AerztlicheVerordnungVersion VERSION_5 = new AerztlicheVerordnungVersion(5);

	/**
	 * Public, so numbers other than the five constants can be created; 6 gives Long 6 and the text
	 * Version 6.
	 */
	public AerztlicheVerordnungVersion(long pNummer) {
		super(AerztlicheVerordnungVersion.class, Long.valueOf(pNummer), "Version " + pNummer);
	}
}
