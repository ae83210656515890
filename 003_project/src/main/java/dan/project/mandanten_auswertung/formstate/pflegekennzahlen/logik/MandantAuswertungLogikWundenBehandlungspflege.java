package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import dan.stammdaten.businessObjects.Massnahme;

/** Kachel: Bewohner, bei denen eine Wunde Ursache einer laufenden Behandlungspflege ist */
public class MandantAuswertungLogikWundenBehandlungspflege extends MandantAuswertungLogikBehandlungspflege
{
	public MandantAuswertungLogikWundenBehandlungspflege(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	protected String getWhere()
	{
		// Narrows the parent filter to measures with MASS_WDVH_ID set. The condition must stay
		// appended with AND.
		return super.getWhere() + " AND " + Massnahme.MASS_WDVH_ID + " IS NOT NULL";
	}
}
