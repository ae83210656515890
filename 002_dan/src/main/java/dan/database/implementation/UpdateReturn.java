package dan.database.implementation;

import dan.util.DanDate;

/** Ergebnis eines Updates: der neue Zeitstempel der Zeile */
public class UpdateReturn {

	/**
	 * It is set once in the constructor and never changed.
	 */
	private final DanDate iTimestamp;

	public UpdateReturn(DanDate pTimestamp) {
		iTimestamp = pTimestamp;
	}

	public DanDate getTimestamp() {
		return iTimestamp;
	}
}
