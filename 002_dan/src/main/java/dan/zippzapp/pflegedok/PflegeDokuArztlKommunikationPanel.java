/*
 * Shows a Bewohner's Aerztliche_Information records in a time range as a table. The columns come
 * from the table description without the resident id column. The rows come from the shared query
 * on the resident id and AEIN_TIMESTAMP.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Aerztliche_Information;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.DanDate;

/** Register "Ärztliche Kommunikation": die aerztlichen Informationen zum Bewohner im Zeitraum (nach Stand). */
public class PflegeDokuArztlKommunikationPanel extends PflegeDokuTabellenPanel implements PflegeDokuTabModify {

	public PflegeDokuArztlKommunikationPanel(BasicController pController, ResourceBundle pResources) {
		// 90 is passed as pTageVorgabe, the default given to the time filter's setDefault.
		super(pController, pResources, PflegedokuRegister.AERZTLICHE_KOMMUNIKATION.toString(), "PFLEGEDOK_AERZTL_KOMMUNIKATION", spalten(), 90);
	}

	private static ArrayList spalten() {
		try {
			// The resident id column is left out because every row belongs to the same Bewohner.
			// The constructor declares no exception, so a failure while building columns is
			// rethrown as IllegalStateException.
			return buildSpalten(Aerztliche_Information.class, "AEIN_PERSCLIENT_ID");
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
	}

	@Override
	protected ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		return queryBewohnerZeitraum(Aerztliche_Information.class, "AEIN_PERSCLIENT_ID", "AEIN_TIMESTAMP", pBewohner, pVon, pBis);
	}

	@Override
	public PflegedokuRegister getRegister() {
		return PflegedokuRegister.AERZTLICHE_KOMMUNIKATION;
	}
}
