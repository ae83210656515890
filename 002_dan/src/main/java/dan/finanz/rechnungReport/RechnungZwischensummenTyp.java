package dan.finanz.rechnungReport;

import dan.util.Leistungstyp;

/** Die Zwischensummen der Positionen eines Bewohners auf der Rechnung: Heimkosten und alle anderen Leistungen */
public enum RechnungZwischensummenTyp {

	HEIMKOSTEN("Heimkosten"),
	SONSTIGE("sonstige Leistungen");

	/** Die Beschriftung auf der Rechnung */
	final String iText;

	private RechnungZwischensummenTyp(String pText) {
		iText = pText;
	}

	/** Die Zwischensumme, zu der eine Leistung des Typs zaehlt */
	static RechnungZwischensummenTyp getTyp(Leistungstyp pLeistungstyp) {
		// Every Leistungstyp outside the Heimkosten list counts as SONSTIGE, so each position
		// lands in exactly one of the two subtotals.
		return Leistungstyp.getHeimkostenLeistungstypen().contains(pLeistungstyp) ? HEIMKOSTEN : SONSTIGE;
	}
}
