/*
 * Shows a Bewohner's Termine as a table, filtered by TERM_PERS_ID and a TERM_TIMESTAMP range
 * through the shared query helper, with the id column hidden.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Termine;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.DanDate;

/** Register "Bewohnerkalender": die Termine des Bewohners im Zeitraum. */
public class PflegeDokuBewohnerkalenderPanel extends PflegeDokuTabellenPanel implements PflegeDokuTabModify {

	public PflegeDokuBewohnerkalenderPanel(BasicController pController, ResourceBundle pResources) {
		// Unlike most registers here, the title is a fixed text rather than a resource string; the
		// filter default is 30.
		super(pController, pResources, "Bewohnerkalender", "PFLEGEDOK_KALENDER", spalten(), 30);
	}

	private static ArrayList spalten() {
		try {
			// A failure while building columns is rethrown unchecked because the constructor
			// declares no exception.
			return buildSpalten(Termine.class, "TERM_PERS_ID");
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
	}

	@Override
	protected ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		return queryBewohnerZeitraum(Termine.class, "TERM_PERS_ID", "TERM_TIMESTAMP", pBewohner, pVon, pBis);
	}

	@Override
	public PflegedokuRegister getRegister() {
		return PflegedokuRegister.BEWOHNERKALENDER;
	}
}
