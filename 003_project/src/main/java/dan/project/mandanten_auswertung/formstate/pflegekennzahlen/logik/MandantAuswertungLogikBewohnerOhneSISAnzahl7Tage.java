/*
 * Counts residents who moved in at least seven days before the reference day and have no SIS since
 * the start of their move-in day. For the 15th, a stay starting on the 8th counts, but one
 * starting on the 9th does not yet.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import dan.stammdaten.businessObjects.Anamnese_Stand;
import dan.util.AnamneseTyp;

/** Kachel: Bewohner, die 7 Tage nach ihrem Einzug noch keine SIS seit dem Einzug haben */
public class MandantAuswertungLogikBewohnerOhneSISAnzahl7Tage extends MandantAuswertungLogik
{
	public MandantAuswertungLogikBewohnerOhneSISAnzahl7Tage(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	public Number berechne(Kontext pKontext) throws Exception
	{
		return Integer.valueOf(zaehleOhne(pKontext, pKontext.getStichtag(), null, 7, true, 0,
				Anamnese_Stand.class, Anamnese_Stand.ANST_PERSCLIENT_ID, Anamnese_Stand.ANST_ERFASST_AM, "ANST_ANAMNESE_TYP = ?", AnamneseTyp.SIS.getDatabaseTag()));
	}
}
