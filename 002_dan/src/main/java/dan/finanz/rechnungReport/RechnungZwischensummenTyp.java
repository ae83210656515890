package dan.finanz.rechnungReport;

import dan.util.Leistungstyp;

/** Die Zwischensummen der Positionen eines Bewohners auf der Rechnung: Heimkosten und alle anderen Leistungen */
public enum RechnungZwischensummenTyp {

	HEIMKOSTEN,
	SONSTIGE;

	/** Die Zwischensumme, zu der eine Leistung des Typs zaehlt */
	static RechnungZwischensummenTyp getTyp(Leistungstyp pLeistungstyp) {
		return Leistungstyp.getHeimkostenLeistungstypen().contains(pLeistungstyp) ? HEIMKOSTEN : SONSTIGE;
	}
}
