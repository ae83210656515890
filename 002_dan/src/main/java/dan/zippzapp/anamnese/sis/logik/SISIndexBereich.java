package dan.zippzapp.anamnese.sis.logik;

import dan.util.bereiche.BereichHandler.WBBereich;

/** Ein Bereich von Zeichenpositionen (von und bis einschliesslich) im Text eines Themenfelds. */
public class SISIndexBereich extends WBBereich<Long> {

	/**
	 * Both ends are widened from int to Long as the base range needs them, and both are inclusive.
	 */
	public SISIndexBereich(int pVon, int pBis) {
		super(Long.valueOf(pVon), Long.valueOf(pBis));
	}
}
