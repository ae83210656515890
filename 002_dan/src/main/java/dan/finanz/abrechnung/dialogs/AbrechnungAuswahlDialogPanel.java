package dan.finanz.abrechnung.dialogs;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.util.Money;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Auswahl abgerechneter Rechnungen: Gruppen je Empfaenger und Bewohner und die Rechnungen, die sich darin aufheben */
public class AbrechnungAuswahlDialogPanel
{
	/** Die Rechnungen je Empfaenger und Bewohner (Sammelrechnungen ohne Bewohner unter null), in ihrer Reihenfolge */
	public static Map<Person, Map<Bewohner, List<Rechnung>>> getRechnungenGruppiertMap(ArrayList<Rechnung> pRechnungen)
	{
		// LinkedHashMap on both levels keeps Empfaenger and Bewohner in the order they first
		// appear.
		Map<Person, Map<Bewohner, List<Rechnung>>> lMap = new LinkedHashMap<Person, Map<Bewohner, List<Rechnung>>>();
		for (Rechnung lRechnung : pRechnungen)
		{
			// Sammelrechnungen share the null key of their Empfaenger, which LinkedHashMap allows.
			lMap.computeIfAbsent(lRechnung.getEmpfaenger(), pEmpfaenger -> new LinkedHashMap<Bewohner, List<Rechnung>>())
				.computeIfAbsent(lRechnung.getBewohnerNICHTSammelrechnung(), pBewohner -> new ArrayList<Rechnung>()).add(lRechnung);
		}
		return lMap;
	}

	/**
	 * Eine "Nullerrechnung" gehoert zu einer Gruppe (Empfaenger und Bewohner) aus mehreren Rechnungen, deren Summe 0
	 * ist, z.B. eine Rechnung und ihre Gutschrift. Erkannte Rechnungen der Gruppe kommen in pErkannte.
	 */
	public static boolean isNullerRechnung(Rechnung pRechnung, Map<Person, Map<Bewohner, List<Rechnung>>> pGruppen, HashSet<Rechnung> pErkannte)
	{
		// Once a group has been recognised, its other members return here without summing again.
		if (pErkannte.contains(pRechnung))
		{
			return true;
		}
		Map<Bewohner, List<Rechnung>> lJeBewohner = pGruppen.get(pRechnung.getEmpfaenger());
		List<Rechnung> lGruppe = lJeBewohner == null ? null : lJeBewohner.get(pRechnung.getBewohnerNICHTSammelrechnung());
		// A single Rechnung never counts, even with a sum of 0.
		if (lGruppe == null || lGruppe.size() < 2)
		{
			return false;
		}
		Money lSumme = Money.createMoneyMitBetragNull();
		for (Rechnung lRechnung : lGruppe)
		{
			lSumme = lSumme.add(lRechnung.getGesamtSumme());
		}
		if (!lSumme.isNull())
		{
			return false;
		}
		// The whole group is marked, e.g. a Rechnung of 100 and a Gutschrift of -100 add up to 0,
		// so both count.
		pErkannte.addAll(lGruppe);
		return true;
	}
}
