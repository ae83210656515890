package dan.stammdaten.businessObjects.util;

import dan.util.DanBit;

/** Die Register der Pflegedokumentation; ein Bewohner hat je Register ein Bit (aktiv oder nicht). */
public enum PflegedokuRegister {

	DURCHFUEHRUNG(0, "Durchfuehrung"),
	VERORDNUNGEN(1, "Verordnungen"),
	SONSTIGE_VERORDNUNGEN(2, "Sonstige Verordnungen"),
	MIKTIONSPROTOKOLL(3, "Miktionsprotokoll");

	/** So viele Bits hat die Auswahl der Register eines Bewohners */
	public static final int ANZAHL_BITS = 62;

	private final int iBitNr;
	private final String iDisplayName;

	private PflegedokuRegister(int pBitNr, String pDisplayName) {
		iBitNr = pBitNr;
		iDisplayName = pDisplayName;
	}

	public int getBitNr() {
		return iBitNr;
	}

	/** Die Register eines neuen Bewohners: die Durchfuehrung und die Verordnungen */
	public static DanBit getDefault() {
		DanBit lBit = new DanBit(ANZAHL_BITS);
		lBit.setBit(DURCHFUEHRUNG.getBitNr(), true);
		lBit.setBit(VERORDNUNGEN.getBitNr(), true);
		return lBit;
	}

	@Override
	public String toString() {
		return iDisplayName;
	}
}
