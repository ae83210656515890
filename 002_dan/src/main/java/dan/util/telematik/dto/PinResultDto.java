package dan.util.telematik.dto;

import dan.stammdaten.businessObjects.telematik.konnektor.PinResult;

/** Antwort des TI-Service auf PIN verifizieren bzw. PIN aendern */
public class PinResultDto
{
	private PinResult iPinResult;
	/**
	 * Integer rather than int, so a missing count stays null instead of reading as zero.
	 */
	private Integer iLeftTries;

	public PinResult getPinResult()
	{
		return iPinResult;
	}

	public void setPinResult(PinResult pPinResult)
	{
		iPinResult = pPinResult;
	}

	/** Verbleibende Versuche nach einer abgelehnten PIN */
	public Integer getLeftTries()
	{
		return iLeftTries;
	}

	public void setLeftTries(Integer pLeftTries)
	{
		iLeftTries = pLeftTries;
	}
}
