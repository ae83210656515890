package dan.database.metaData;

/**
 * Die Zeitraeume [Von, Bis] der nicht stornierten Zeilen desselben Bewohners duerfen sich nicht
 * ueberschneiden; ein leeres Bis ist offen. pBeruehrenErlaubt: Zeitraeume, die sich nur an einem
 * Tag beruehren, gelten nicht als Ueberschneidung. pMeldungNr ist die Nummer der Meldung.
 */
public class Ueberschneidungspruefung {

	/**
	 * Start and end columns of the period; an empty end is open, so that row overlaps every later
	 * period.
	 */
	private final ColumnDescription iVon;
	private final ColumnDescription iBis;
	private final boolean iBeruehrenErlaubt;
	/**
	 * Number of the message reported when two periods overlap.
	 */
	private final int iMeldungNr;

	public Ueberschneidungspruefung(ColumnDescription pVon, ColumnDescription pBis, boolean pBeruehrenErlaubt, int pMeldungNr) {
		iVon = pVon;
		iBis = pBis;
		iBeruehrenErlaubt = pBeruehrenErlaubt;
		iMeldungNr = pMeldungNr;
	}

	public ColumnDescription getVon() {
		return iVon;
	}

	public ColumnDescription getBis() {
		return iBis;
	}

	public boolean isBeruehrenErlaubt() {
		return iBeruehrenErlaubt;
	}

	public int getMeldungNr() {
		return iMeldungNr;
	}
}
