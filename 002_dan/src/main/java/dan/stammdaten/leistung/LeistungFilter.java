/*
 * Immutable filter values for the service list. Validity falls back to ALLE when null. Care type
 * and care grade use null to mean all, which isPflegeartAlle and isPflegegradeAlle report. The
 * service type has its own all-flag, independent of whether the type itself is null.
 */
package dan.stammdaten.leistung;

import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.util.Leistungstyp;

/** Filter der Leistungen nach Gueltigkeit, Leistungstyp, Pflegeart und Pflegegrad; null heisst alle. */
public class LeistungFilter {

	/** Welche Leistungen nach ihrer Gueltigkeit heute */
	public enum Gueltigkeit {
		ALLE, AKTUELLE, ZUKUENFTIGE, EHEMALIGE
	}

	private final Gueltigkeit iLeistung;
	private final Leistungstyp iLeistungstyp;
	private final boolean iLeistungstypAlle;
	private final Pflegeart iPflegeart;
	private final Pflegestufe iPflegegrad;

	public LeistungFilter(Gueltigkeit pLeistung, boolean pLeistungstypAlle, Leistungstyp pLeistungstyp, Pflegeart pPflegeart,
			Pflegestufe pPflegegrad) {
		// Null becomes ALLE, so getLeistung never returns null.
		iLeistung = pLeistung == null ? Gueltigkeit.ALLE : pLeistung;
		iLeistungstypAlle = pLeistungstypAlle;
		iLeistungstyp = pLeistungstyp;
		iPflegeart = pPflegeart;
		iPflegegrad = pPflegegrad;
	}

	public Gueltigkeit getLeistung() {
		return iLeistung;
	}

	public boolean isLeistungstypAlle() {
		return iLeistungstypAlle;
	}

	public Leistungstyp getLeistungstyp() {
		return iLeistungstyp;
	}

	/**
	 * True only for a null care type; there is no separate flag as there is for the service type.
	 */
	public boolean isPflegeartAlle() {
		return iPflegeart == null;
	}

	public Pflegeart getPflegeart() {
		return iPflegeart;
	}

	public boolean isPflegegradeAlle() {
		return iPflegegrad == null;
	}

	public Pflegestufe getPflegegrade() {
		return iPflegegrad;
	}
}
