package dan.stammdaten.businessObjects.telematik.konnektor;

/** Ergebnis einer PIN-Verifikation oder PIN-Aenderung am Kartenterminal */
public enum PinResult
{
	OK,
	REJECTED,
	WASBLOCKED,
	NOWBLOCKED
}
