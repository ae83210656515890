package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import dan.stammdaten.businessObjects.NBA_Stand;

/** Kachel: Bewohner, die 14 Tage nach ihrem Einzug noch keine BI-Erhebung seit dem Einzug haben */
public class MandantAuswertungLogikBewohnerOhneBINach14Tagen extends MandantAuswertungLogik
{
	public MandantAuswertungLogikBewohnerOhneBINach14Tagen(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	public Number berechne(Kontext pKontext) throws Exception
	{
		// Minimum 14 days since move-in, only surveys since that move-in, no day window. Any
		// survey from move-in through the Stichtag is enough.
		return Integer.valueOf(zaehleOhne(pKontext, pKontext.getStichtag(), null, 14, true, 0,
				NBA_Stand.class, NBA_Stand.NBAS_PERSCLIENT_ID, "NBAS_TIMESTAMP", null));
	}
}
