/*
 * Adds three doctor-only values to NatuerlichePerson, each read from the person row by its literal
 * column name and cast to its type.
 */
package dan.stammdaten.businessObjects;

/** Ein Arzt. */
public class Arzt extends NatuerlichePerson {

	public Arzt() {
	}

	public Arzt(Long pId) {
		super(pId);
	}

	public Fachgebiet getFachgebiet() {
		return (Fachgebiet) getValue("PERS_FACH_ID");
	}

	/** Die Vertragsarztnummer (LANR) */
	public String getVertragsarztNr() {
		return (String) getValue("PERS_VERTRAGSARZT_NR");
	}

	/** Die Betriebsstaettennummer (BSNR) */
	public String getBetriebsNr() {
		return (String) getValue("PERS_BETRIEBSSTAETTEN_NR");
	}
}
