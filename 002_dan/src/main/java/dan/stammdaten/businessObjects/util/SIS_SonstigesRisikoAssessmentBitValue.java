/*
 * Eleven assessments tied to a SIS risk, each with a bit number, a label that toString returns and
 * the SIS extension bit that belongs to it. Unlike the enums next to it, it does not implement
 * DanPersistentEnum.
 */
package dan.stammdaten.businessObjects.util;

import dan.stammdaten.businessObjects.util.EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN_BIT;

/**
 * Ein Assessment, das mit einem Risiko der SIS verknuepft ist: seine Bitnummer im Assessment-Bit eines Risikos und
 * die Erweiterung der SIS, die seine Schaltflaeche einblendet.
 */
public enum SIS_SonstigesRisikoAssessmentBitValue
{
	DEKUBITUS(0, "Dekubitus", SIS_ERWEITERUNGEN_BIT.RISIKO_VERKN_DEKUBITUS),
	WUNDDOKUMENTATION(1, "Wunddokumentation", SIS_ERWEITERUNGEN_BIT.RISIKO_VERKN_WUNDDOKU),
	STURZ(2, "Sturz", SIS_ERWEITERUNGEN_BIT.RISIKO_VERKN_STURZ),
	KONTINENZ(3, "Kontinenz", SIS_ERWEITERUNGEN_BIT.RISIKO_VERKN_KONTINENZ),
	SCHMERZ(4, "Schmerz", SIS_ERWEITERUNGEN_BIT.RISIKO_VERKN_SCHMERZ),
	ERNAEHRUNG(5, "Ernährung", SIS_ERWEITERUNGEN_BIT.RISIKO_VERKN_ERNAEHRUNG),
	ERNAEHRUNG_AUSSCHEIDUNG(6, "Ausscheidung", SIS_ERWEITERUNGEN_BIT.RISIKO_VERKN_AUSSCHEIDUNG),
	KOSTFORM(7, "Kostform", SIS_ERWEITERUNGEN_BIT.RISIKO_VERKN_KOSTFORM),
	KONTRAKTUR(8, "Kontraktur", SIS_ERWEITERUNGEN_BIT.RISIKO_VERKN_KONTRAKTUR),
	/**
	 * BERATUNG is linked to VERKN_BERATUNGSGESPRAECH, the only extension bit here without the
	 * RISIKO_ prefix.
	 */
	BERATUNG(9, "Beratung", SIS_ERWEITERUNGEN_BIT.VERKN_BERATUNGSGESPRAECH),
	MUNDGESUNDHEIT(10, "Mundgesundheit", SIS_ERWEITERUNGEN_BIT.RISIKO_VERKN_MUNDGESUNDHEIT);

	/**
	 * Distinct per constant and running from 0 to 10 in declaration order, so it currently equals
	 * ordinal(), but getNrBit is the value the enum exposes.
	 */
	private final int iNrBit;
	private final String iBezeichnung;
	private final SIS_ERWEITERUNGEN_BIT iErweiterungsBit;

	private SIS_SonstigesRisikoAssessmentBitValue(int pNrBit, String pBezeichnung, SIS_ERWEITERUNGEN_BIT pErweiterungsBit)
	{
		iNrBit = pNrBit;
		iBezeichnung = pBezeichnung;
		iErweiterungsBit = pErweiterungsBit;
	}

	public int getNrBit()
	{
		return iNrBit;
	}

	public SIS_ERWEITERUNGEN_BIT getErweiterungsBit()
	{
		return iErweiterungsBit;
	}

	@Override
	public String toString()
	{
		return iBezeichnung;
	}
}
