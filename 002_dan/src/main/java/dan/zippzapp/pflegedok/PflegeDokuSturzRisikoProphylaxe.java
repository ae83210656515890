/*
 * A Durchfuehrung table limited to the STURZPROTOKOLL and T_PROPHYLAXEN Massnahmenarten;
 * everything else comes from PflegeDokuDurchfuehrungPanelAbstract.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.util.MassnahmeArt;

/** Register "Sturzprophylaxe": die Durchfuehrungen der Sturzprotokoll-Massnahmen. */
public class PflegeDokuSturzRisikoProphylaxe extends PflegeDokuDurchfuehrungPanelAbstract {

	public PflegeDokuSturzRisikoProphylaxe(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources, pResources.getString("sturzprotokoll.prophylaxe.register"), "PFLEGEDOK_STURZPROPHYLAXE");
	}

	@Override
	protected ArrayList<MassnahmeArt> getMassnahmeArten() {
		// A new list is built on every call; adding an Art here widens the query.
		ArrayList<MassnahmeArt> lArten = new ArrayList<>();
		lArten.add(MassnahmeArt.STURZPROTOKOLL);
		lArten.add(MassnahmeArt.T_PROPHYLAXEN);
		return lArten;
	}
}
