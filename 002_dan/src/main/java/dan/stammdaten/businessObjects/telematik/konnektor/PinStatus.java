package dan.stammdaten.businessObjects.telematik.konnektor;

/** PIN-Status einer Karte, wie der Konnektor ihn meldet (GetPinStatus) */
public enum PinStatus
{
	/**
	 * This enum is not persisted. Only the German text is shown.
	 */
	VERIFIED("Verifiziert"),
	TRANSPORT_PIN("Transport-PIN"),
	EMPTY_PIN("Leer-PIN"),
	BLOCKED("Gesperrt"),
	VERIFIABLE("Nicht verifiziert"),
	DISABLED("Deaktiviert");

	private final String iGermanText;

	private PinStatus(String pGermanText)
	{
		iGermanText = pGermanText;
	}

	public String getGermanText()
	{
		return iGermanText;
	}
}
