/*
 * Reuses the parent's count of residents with running treatment care, but for the day seven days
 * before the reference day, so both the stay and the measure must be valid on that earlier day.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

/** Kachel: Bewohner mit Behandlungspflege eine Woche vor dem Stichtag */
public class MandantAuswertungLogikBehandlungspflegeVorwoche extends MandantAuswertungLogikBehandlungspflege
{
	public MandantAuswertungLogikBehandlungspflegeVorwoche(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	public Number berechne(Kontext pKontext) throws Exception
	{
		return Integer.valueOf(zaehle(pKontext, pKontext.getStichtag().getPreviousDay(7)));
	}
}
