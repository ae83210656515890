package dan.util.telematik.dto;

import dan.stammdaten.businessObjects.telematik.konnektor.PinStatus;

/** Antwort des TI-Service auf die Abfrage des PIN-Status einer Karte */
public class PinStatusDto
{
	private PinStatus iPinStatus;
	/**
	 * Integer rather than int, so a missing count stays null instead of reading as zero.
	 */
	private Integer iLeftTries;

	public PinStatus getPinStatus()
	{
		return iPinStatus;
	}

	public void setPinStatus(PinStatus pPinStatus)
	{
		iPinStatus = pPinStatus;
	}

	/** Verbleibende Versuche der PIN-Eingabe */
	public Integer getLeftTries()
	{
		return iLeftTries;
	}

	public void setLeftTries(Integer pLeftTries)
	{
		iLeftTries = pLeftTries;
	}
}
