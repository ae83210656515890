package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.util.DanDate;

/** Wofuer der Bestand einer Verordnung berechnet wird: die Verordnung und der Stichtag. */
public abstract class FuncColBestellungenRequest {

	private final AerztlicheVerordnung iVerordnung;
	private final DanConnection iDanConnection;

	protected FuncColBestellungenRequest(AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) {
		iVerordnung = pVerordnung;
		iDanConnection = pDanConnection;
	}

	public AerztlicheVerordnung getVerordnung() {
		return iVerordnung;
	}

	public DanConnection getDanConnection() {
		return iDanConnection;
	}

	/** Der Zeitpunkt, fuer den der Bestand berechnet wird */
	public abstract DanDate getStichtag();
}
