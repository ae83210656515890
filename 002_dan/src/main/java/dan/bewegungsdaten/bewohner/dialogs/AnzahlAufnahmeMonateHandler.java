package dan.bewegungsdaten.bewohner.dialogs;

import dan.database.batch.abrechnung.LeistungsplanungsCache;

/** Berechnet die Anzahl reservierungsfaehiger Monate aus den Historien des Abrechnungs-Caches. */
public class AnzahlAufnahmeMonateHandler {

	private final LeistungsplanungsCache iCache;

	public AnzahlAufnahmeMonateHandler(LeistungsplanungsCache pCache) {
		// Stores the given cache reference without a null check.
		iCache = pCache;
	}
}
