package dan.stammdaten.businessObjects.util;

import dan.util.DanBit;

import de.danprodukte.amboff.database.types.DanPersistentEnum.EnumBitNrs;

/**
 * Die Felder der Massnahmenplanung, die ausgeblendet werden koennen (MASS_MASSNAHMEN_FELDER und die
 * Entbuerokratisierungs-Einstellung MASSNAHMEN_FELDER): ein gesetztes Bit blendet das Feld aus.
 */
public enum MassnahmenplanungBitValue implements EnumBitNrs
{
	/**
	 * The arguments are the bit number, whether the field is hidden under SIS planning, and
	 * whether it is hidden under classic planning. Bit numbers must be unique.
	 */
	PROBLEM(0, true, false),
	SIS_THEMENFELDER(1, false, true),
	SIS_RISIKOMATRIX(2, false, true);

	private final int iBitNr;
	private final boolean iAusgeblendetSIS;
	private final boolean iAusgeblendetKlassisch;

	private MassnahmenplanungBitValue(int pBitNr, boolean pAusgeblendetSIS, boolean pAusgeblendetKlassisch)
	{
		iBitNr = pBitNr;
		iAusgeblendetSIS = pAusgeblendetSIS;
		iAusgeblendetKlassisch = pAusgeblendetKlassisch;
	}

	@Override
	public int getBitNr()
	{
		return iBitNr;
	}

	/** Vorgabe eines neuen Mandanten (Planung nach SIS): das Problemfeld ist ausgeblendet */
	public static DanBit getNeuerMandantDefaultBit()
	{
		// 31 bits wide, so bit numbers must stay below 31. Only the listed bits are written here.
		// For example, bit 0 is set and bits 1 and 2 are cleared.
		DanBit lValue = new DanBit(31);
		for (MassnahmenplanungBitValue lBit : values())
			lValue.setBit(lBit.getBitNr(), lBit.iAusgeblendetSIS);
		return lValue;
	}

	/** Vorgabe einer neuen Massnahme ohne Entbuerokratisierung: die SIS-Felder sind ausgeblendet */
	public static DanBit getDefaultNeueanlageMassnahme()
	{
		// Here bits 1 and 2 are set and bit 0 is cleared.
		DanBit lValue = new DanBit(31);
		for (MassnahmenplanungBitValue lBit : values())
			lValue.setBit(lBit.getBitNr(), lBit.iAusgeblendetKlassisch);
		return lValue;
	}
}
