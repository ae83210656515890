package dan.zippzapp.pflegedok;

import java.util.List;

/** Summe der Ein- und Ausfuhr ueber mehrere Tage und die durchschnittliche Einfuhr je Tag. */
public class TrinkplanSummeData {

	private long iEinfuhr;
	private long iAusfuhr;
	private final int iAnzahlTage;

	public TrinkplanSummeData(List<TrinkplanDayData> pTage) {
		for (TrinkplanDayData lTag : pTage) {
			iEinfuhr += lTag.getEinfuhr();
			iAusfuhr += lTag.getAusfuhr();
		}
		// Every day in the list counts, including days whose sums are zero.
		iAnzahlTage = pTage.size();
	}

	public long getEinfuhr() {
		return iEinfuhr;
	}

	public long getAusfuhr() {
		return iAusfuhr;
	}

	public long getBilanz() {
		return iEinfuhr - iAusfuhr;
	}

	/** Durchschnittliche Einfuhr je Tag (gerundet), 0 ohne Tage */
	public long getEinfuhrProTag() {
		// Examples: 3000 over 4 days gives 750, and 1000 over 3 days gives 333. With no days it
		// returns 0 instead of dividing by zero.
		return iAnzahlTage == 0 ? 0 : Math.round((double) iEinfuhr / iAnzahlTage);
	}
}
