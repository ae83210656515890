/*
 * Sub-register table of a Bewohner's SturzprotokollRisiko records in a time range, queried by
 * STPR_PERSCLIENT_ID and STPR_TIMESTAMP, newest first, with the id column hidden.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.SturzprotokollRisiko;
import dan.util.DanDate;

/** Unterregister "Sturzrisiko": die Sturzrisiko-Einschaetzungen des Bewohners im Zeitraum. */
public class PflegeDokuRisikoSturz extends PflegeDokuTabellenPanel {

	public PflegeDokuRisikoSturz(BasicController pController, ResourceBundle pResources) {
		// The filter default of 365 is the largest among the registers here.
		super(pController, pResources, "Sturzrisiko", "PFLEGEDOK_STURZRISIKO", spalten(), 365);
	}

	private static ArrayList spalten() {
		try {
			return buildSpalten(SturzprotokollRisiko.class, "STPR_PERSCLIENT_ID");
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
	}

	@Override
	protected ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		return queryBewohnerZeitraum(SturzprotokollRisiko.class, "STPR_PERSCLIENT_ID", "STPR_TIMESTAMP", pBewohner, pVon, pBis);
	}
}
