/*
 * Links a resident's cost-bearer relationship to a Krankenkasse. It reports the health-insurer
 * kind as its default type and reads and writes the insurer through the CLKO_PERSKOST_ID column.
 */
package dan.stammdaten.businessObjects;

import dan.util.KostentraegerArt;



/** Die Beziehung eines Bewohners zu seiner Krankenkasse. */
public class KrankenkassenBeziehung extends KostentraegerBeziehung {

	public KrankenkassenBeziehung() {
	}

	public KrankenkassenBeziehung(Long pId) {
		super(pId);
	}

	@Override
	protected KostentraegerArt getStandardArt() {
		return KostentraegerArt.createKrankenkasseKostentraegerArt();
	}

	public Krankenkasse getKrankenkasse() {
		return (Krankenkasse) getValue("CLKO_PERSKOST_ID");
	}

	public void setKrankenkasse(Krankenkasse pWert) {
		setValue("CLKO_PERSKOST_ID", pWert);
	}
}
