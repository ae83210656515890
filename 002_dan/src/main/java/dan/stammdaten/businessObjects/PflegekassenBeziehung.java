/*
 * Treats a cost carrier relation as a Pflegekasse relation. It names the Pflegekasse standard kind
 * and reads and writes the CLKO_ values for the fund, the Beihilfe percentage and the flags
 * through getValue and setValue.
 */
package dan.stammdaten.businessObjects;

import dan.util.KostentraegerArt;
import dan.util.Prozentsatz;



/** Die Beziehung eines Bewohners zu seiner Pflegekasse (mit Beihilfe). */
public class PflegekassenBeziehung extends KostentraegerBeziehung {

	public PflegekassenBeziehung() {
	}

	public PflegekassenBeziehung(Long pId) {
		super(pId);
	}

	@Override
	protected KostentraegerArt getStandardArt() {
		// getStandardArt supplies the standard kind for KostentraegerBeziehung.
		return KostentraegerArt.createPflegekasseKostentraegerArt();
	}

	public Pflegekasse getPflegekasse() {
		// The cast requires the stored value to be a Pflegekasse. A plain person in this column
		// would throw ClassCastException.
		return (Pflegekasse) getValue("CLKO_PERSKOST_ID");
	}

	public Prozentsatz getBeihilfe() {
		return (Prozentsatz) getValue("CLKO_BEIHILFE");
	}

	public Boolean isBeihilfetraeger() {
		// Returns the Boolean as stored, so null is possible.
		return (Boolean) getValue("CLKO_BEIHILFESTELLE_KZ");
	}

	public Boolean getBeihilfeAutomatischPlanen() {
		return (Boolean) getValue("CLKO_BEIHILFE_AUTOM_KZ");
	}

	public Boolean getSeparateRechnung() {
		return (Boolean) getValue("CLKO_SEPARATE_RECHNUNG_KZ");
	}

	public String getVersicherungNr() {
		return (String) getValue("CLKO_VERSICH_NR_AZ");
	}

	public void setPflegekasse(Pflegekasse pWert) {
		setValue("CLKO_PERSKOST_ID", pWert);
	}

	public void setBeihilfe(Prozentsatz pWert) {
		setValue("CLKO_BEIHILFE", pWert);
	}

	public void setBeihilfetraeger(Boolean pWert) {
		setValue("CLKO_BEIHILFESTELLE_KZ", pWert);
	}

	public void setBeihilfeAutomatischPlanen(Boolean pWert) {
		setValue("CLKO_BEIHILFE_AUTOM_KZ", pWert);
	}

}
