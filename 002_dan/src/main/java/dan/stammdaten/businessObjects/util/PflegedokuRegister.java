/*
 * Thirteen registers of the care documentation, each with a bit number, a display text and the
 * right that governs it. isModifyAllowed and isDisplayAllowed ask Application for modify or read
 * rights on that right, and getDefault builds the bit set for a new resident. Several registers
 * share one right, so that right opens all of them together.
 */
package dan.stammdaten.businessObjects.util;

import dan.application.Application;
import dan.shared.StatPflegeRechte;
import dan.util.DanBit;

/**
 * Die Register der Pflegedokumentation mit ihrem Recht; ein Bewohner hat je Register ein Bit (aktiv
 * oder nicht). Das Miktionsprotokoll ist ein Unterregister von Ernaehrung/Ausscheidung.
 */
public enum PflegedokuRegister {

	/**
	 * Bit numbers run from 0 to 12 without gaps and fit within the 62 bits of ANZAHL_BITS, the
	 * size of the DanBit that getDefault creates.
	 */
	DURCHFUEHRUNG(0, "Durchführung", StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG),
	VERORDNUNGEN(1, "Verordnungen", StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_AERZTL_VERORDNUNGEN),
	SONSTIGE_VERORDNUNGEN(2, "Sonstige Verordnungen", StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_AERZTL_VERORDNUNGEN),
	MIKTIONSPROTOKOLL(3, "Miktionsprotokoll", StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_MIKTIONSPROTOKOLL),
	BERICHTE(4, "Berichte", StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_BERICHTE),
	PFLEGEPLANUNG(5, "Pflegeplanung", StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_PFLEGEPLANUNG_KOMPLETT),
	VITALWERTE(6, "Vitalwerte", StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG),
	ERNAEHRUNG_AUSSCHEIDUNG(7, "Ernährung/Ausscheidung", StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG),
	WUNDDOKUMENTATION(8, "Wunddokumentation", StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG),
	WUNDDOKUMENTATION2(9, "Wunddokumentation (neu)", StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG),
	RISIKO(10, "Risiken", StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG),
	BEWOHNERKALENDER(11, "Bewohnerkalender", StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG),
	AERZTLICHE_KOMMUNIKATION(12, "Ärztliche Kommunikation", StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_AERZTL_VERORDNUNGEN);

	/** So viele Bits hat die Auswahl der Register eines Bewohners */
	public static final int ANZAHL_BITS = 62;

	private final int iBitNr;
	private final String iDisplayName;
	private final StatPflegeRechte iRecht;

	private PflegedokuRegister(int pBitNr, String pDisplayName, StatPflegeRechte pRecht) {
		iBitNr = pBitNr;
		iDisplayName = pDisplayName;
		iRecht = pRecht;
	}

	public int getBitNr() {
		return iBitNr;
	}

	/** Das Recht des Registers */
	public StatPflegeRechte getMyRecht() {
		return iRecht;
	}

	/**
	 * Both checks go through the right, not the register, so VITALWERTE and WUNDDOKUMENTATION get
	 * the same answer as DURCHFUEHRUNG.
	 */
	public boolean isModifyAllowed() {
		return Application.hasModifyRights(iRecht);
	}

	public boolean isDisplayAllowed() {
		return Application.hasReadRights(iRecht);
	}

	/** Die Register eines neuen Bewohners: die Durchfuehrung und die Verordnungen */
	public static DanBit getDefault() {
		DanBit lBit = new DanBit(ANZAHL_BITS);
		// Only bits 0 and 1 are set here; every other register, such as Berichte at bit 4, stays
		// as the new DanBit left it.
		lBit.setBit(DURCHFUEHRUNG.getBitNr(), true);
		lBit.setBit(VERORDNUNGEN.getBitNr(), true);
		return lBit;
	}

	@Override
	public String toString() {
		return iDisplayName;
	}
}
