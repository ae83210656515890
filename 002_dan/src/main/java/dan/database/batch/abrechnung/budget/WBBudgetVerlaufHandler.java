package dan.database.batch.abrechnung.budget;

import dan.stammdaten.businessObjects.Budget;
import dan.util.DanDate;

/** Der zeitliche Verlauf der Budgets eines Bewohners (Gutschriften, Verbrauch, Verfall). */
public class WBBudgetVerlaufHandler
{
	/**
	 * Das Datum, an dem ein Guthaben des Budgets aus dem Monat von pGueltigVon verfaellt: nicht verbrauchte Betraege
	 * werden ins Folgejahr uebertragen und verfallen mit dessen erstem Halbjahr (wie beim Entlastungsbetrag nach
	 * SGB XI); ohne Uebertrag (pOhneUebertrag) am Ende des Jahres.
	 */
	public static DanDate getVerfallsDatum(DanDate pGueltigVon, Budget pBudget, boolean pOhneUebertrag)
	{
		// A start anywhere in year N expires on 30 June of year N+1. Without carry-over it expires
		// on the last day of year N, time removed.
		if (pOhneUebertrag)
			return pGueltigVon.getJahresende().getDatumOhneZeit();
		return new DanDate(30, 6, pGueltigVon.getYear() + 1);
	}
}
