package dan.bewegungsdaten.bewohner.dialogs;

import dan.database.batch.abrechnung.LeistungsplanungsCache;

/** Handler fuer die Anzahl der reservierungsfaehigen Monate eines Bewohners; er liest die Historien aus dem Cache der Leistungsplanung. */
public class AnzahlAufnahmeMonateHandler
{
	private final LeistungsplanungsCache iCache;

	public AnzahlAufnahmeMonateHandler(LeistungsplanungsCache pCache)
	{
		iCache = pCache;
	}
}
