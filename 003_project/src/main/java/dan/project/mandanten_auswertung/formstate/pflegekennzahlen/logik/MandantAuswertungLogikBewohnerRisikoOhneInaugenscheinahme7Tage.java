/*
 * Counts residents present on the reference day who have any decubitus or fall risk entry and no
 * care visit in the seven days ending on that day. Both risk kinds are merged into one set so that
 * each resident is counted at most once.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import dan.stammdaten.businessObjects.DekubitusRisiko;
import dan.stammdaten.businessObjects.PflegevisiteBewohner;
import dan.stammdaten.businessObjects.SturzprotokollRisiko;

import java.util.HashSet;
import java.util.Set;

/** Kachel: Bewohner mit Dekubitus- oder Sturzrisiko ohne Inaugenscheinnahme (Pflegevisite) in den 7 Tagen bis zum Stichtag */
public class MandantAuswertungLogikBewohnerRisikoOhneInaugenscheinahme7Tage extends MandantAuswertungLogik
{
	public MandantAuswertungLogikBewohnerRisikoOhneInaugenscheinahme7Tage(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	public Number berechne(Kontext pKontext) throws Exception
	{
		Set<Long> lBewohner = getAufenthalte(pKontext, pKontext.getStichtag()).keySet();
		HashSet<Long> lMitRisiko = getBewohnerMit(pKontext, DekubitusRisiko.class, DekubitusRisiko.DEKU_PERSCLIENT_ID, lBewohner, null);
		lMitRisiko.addAll(getBewohnerMit(pKontext, SturzprotokollRisiko.class, SturzprotokollRisiko.STPR_PERSCLIENT_ID, lBewohner, null));
		// A window of 7 starts six days before the reference day. An empty risk set is still
		// non-null, so zaehleOhne removes every stay and the result is 0.
		return Integer.valueOf(zaehleOhne(pKontext, pKontext.getStichtag(), lMitRisiko, 0, false, 7, PflegevisiteBewohner.class,
				PflegevisiteBewohner.PVBE_PERSCLIENT_ID, "PVBE_TIMESTAMP", null));
	}
}
