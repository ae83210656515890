package dan.zippzapp.anamnese.sis.logik;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Termine;
import dan.util.TerminTyp;

import java.util.ArrayList;
import java.util.HashMap;

/** Die Erinnerungstermine eines Bewohners ab heute nach ihrer Art (einmal gelesen). */
public class SISTerminCache {

	private final HashMap<TerminTyp, ArrayList<Termine>> iTermine = new HashMap<>();

	public SISTerminCache(Bewohner pBewohner) throws Exception {
		// The dates are read once here, and a failing query ends the construction.
		for (Termine lTermin : Termine.queryErinnerungstermine(pBewohner)) {
			// A list exists only for types that have at least one date.
			iTermine.computeIfAbsent(lTermin.getTerminTyp(), pTyp -> new ArrayList<>()).add(lTermin);
		}
	}

	/** Die Termine der Art, frueheste zuerst; null ohne */
	public ArrayList<Termine> get(TerminTyp pTerminTyp) {
		// This returns null, not an empty list, for a type without dates, so callers must check
		// for null.
		return iTermine.get(pTerminTyp);
	}
}
