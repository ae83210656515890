/*
 * Reuses the Durchfuehrung column set but fills it from a dedicated query of the Bewohner's
 * Stuhlgang Durchfuehrungen in the range, not from the Massnahmenart filter.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.util.DanDate;

/** Unterregister "Ausscheidung": die am Touch erfassten Ausscheidungen (Stuhlgang usw.) im Zeitraum. */
public class PflegeDokuTAusscheidung extends PflegeDokuTabellenPanel {

	public PflegeDokuTAusscheidung(BasicController pController, ResourceBundle pResources) {
		// As a plain PflegeDokuTabellenPanel, it gets no Bericht button and no double-click
		// action.
		super(pController, pResources, pResources.getString("ausscheidung.register"), "PFLEGEDOK_AUSSCHEIDUNG",
				PflegeDokuDurchfuehrungPanelAbstract.buildDurchfuehrungSpalten(), 7);
	}

	@Override
	protected ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		return MassnahmenDurchfuehrung.queryDurchfuehrungenStuhlgangAlle(pBewohner, pVon, pBis);
	}
}
