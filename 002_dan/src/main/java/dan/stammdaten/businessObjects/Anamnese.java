package dan.stammdaten.businessObjects;

import dan.util.AnamneseTyp;

/** Eine erfasste Anamnese eines Bewohners, von der ihre Form (SIS oder frei) bekannt ist. */
public interface Anamnese {

	/**
	 * Whether this anamnesis is kept as SIS or in free form.
	 */
	AnamneseTyp getAnamneseTyp();
}
