/*
 * Counts residents present on the reference day who have a permanent signal valid that day whose
 * name equals this tile's label. The signal is matched by name through a subquery, and a missing
 * valid-to date counts as still valid.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import dan.stammdaten.businessObjects.BewohnerDauersignal;
import dan.stammdaten.businessObjects.Dauersignal;

/** Kachel: Bewohner mit einem am Stichtag geltenden Dauersignal der Bezeichnung der Kachel */
public class MandantAuswertungLogikDauersignal extends MandantAuswertungLogik
{
	public MandantAuswertungLogikDauersignal(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	public Number berechne(Kontext pKontext) throws Exception
	{
		// Valid-from is compared with the end of the day and valid-to with its start, so a signal
		// covering only part of the day still counts.
		return Integer.valueOf(getBewohnerMit(pKontext, BewohnerDauersignal.class, BewohnerDauersignal.CLDA_PERSCLIENT_ID,
				getAufenthalte(pKontext, pKontext.getStichtag()).keySet(),
				BewohnerDauersignal.CLDA_DAUERSIGN_ID + " IN (SELECT DASG_ID FROM " + Dauersignal.DAUERSIGNALE + " WHERE " + Dauersignal.DASG_BEZEICHNUNG
						+ " = ?) AND " + BewohnerDauersignal.CLDA_GUELTIG_VON + " <= ? AND (" + BewohnerDauersignal.CLDA_GUELTIG_BIS + " IS NULL OR "
						+ BewohnerDauersignal.CLDA_GUELTIG_BIS + " >= ?)",
				getBezeichnung(), pKontext.getStichtag().getEndOfDay(), pKontext.getStichtag().getStartOfDay()).size());
	}
}
