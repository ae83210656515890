/*
 * Sub-register table of a Bewohner's InkontinenzVersorgung records, queried by INVS_PERSCLIENT_ID
 * and an INVS_TIMESTAMP range, newest first.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.InkontinenzVersorgung;
import dan.util.DanDate;

/** Unterregister "Inkontinenzversorgung": die Versorgungen des Bewohners im Zeitraum. */
public class PflegeDokuInkontinenzPanel extends PflegeDokuTabellenPanel {

	public PflegeDokuInkontinenzPanel(BasicController pController, ResourceBundle pResources) {
		// The title uses the same resource key that the parent panel uses for this sub-tab; the
		// filter default is 7.
		super(pController, pResources, pResources.getString("ausscheidung.inkontinenzversorgung.register"), "PFLEGEDOK_INKONTINENZ", spalten(), 7);
	}

	private static ArrayList spalten() {
		try {
			// The resident id column is hidden. A failure while building columns is rethrown
			// unchecked because the constructor declares no exception.
			return buildSpalten(InkontinenzVersorgung.class, "INVS_PERSCLIENT_ID");
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
	}

	@Override
	protected ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		return queryBewohnerZeitraum(InkontinenzVersorgung.class, "INVS_PERSCLIENT_ID", "INVS_TIMESTAMP", pBewohner, pVon, pBis);
	}
}
