package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import dan.stammdaten.businessObjects.Massnahme;
import dan.util.DanDate;
import dan.util.MassnahmeArt;

/** Kachel: Bewohner mit einer laufenden Massnahme der Behandlungspflege am Stichtag */
public class MandantAuswertungLogikBehandlungspflege extends MandantAuswertungLogik
{
	public MandantAuswertungLogikBehandlungspflege(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	public Number berechne(Kontext pKontext) throws Exception
	{
		return Integer.valueOf(zaehle(pKontext, pKontext.getStichtag()));
	}

	/** Die Bewohner am Tag pTag mit einer an ihm laufenden Massnahme der Behandlungspflege, die getWhere erfuellt */
	protected int zaehle(Kontext pKontext, DanDate pTag) throws Exception
	{
		return getBewohnerMit(pKontext, Massnahme.class, Massnahme.MASS_PERSCLIENT_ID, getAufenthalte(pKontext, pTag).keySet(), getWhere(),
				MassnahmeArt.BEHANDLUNGSPFLEGE.getDatabaseTag(), MassnahmeArt.T_BEHANDLUNGSPFLEGE.getDatabaseTag(), pTag.getEndOfDay(),
				pTag.getStartOfDay()).size();
	}

	protected String getWhere()
	{
		return Massnahme.MASS_MASSNAHM_ART + " IN (?, ?) AND " + Massnahme.MASS_GUELTIG_VON + " <= ? AND "
				+ Massnahme.MASS_GUELTIG_BIS + " >= ?";
	}
}
