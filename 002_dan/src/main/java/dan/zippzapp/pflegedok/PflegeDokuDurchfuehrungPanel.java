/*
 * The Durchfuehrung register reuses the shared Durchfuehrung table and only sets which
 * Massnahmenarten are queried and which PflegedokuRegister it belongs to.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.MassnahmeArt;

/** Register "Durchführung": die Durchfuehrungen aller Massnahmenarten. */
public class PflegeDokuDurchfuehrungPanel extends PflegeDokuDurchfuehrungPanelAbstract implements PflegeDokuTabModify {

	public PflegeDokuDurchfuehrungPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources, pResources.getString("durchfuehrung.register"), "PFLEGEDOK_DURCHFUEHRUNG");
	}

	@Override
	protected ArrayList<MassnahmeArt> getMassnahmeArten() {
		// All Massnahmenarten go into the query filter, so no kind of Massnahme is left out.
		return MassnahmeArt.getAllMassnahmeArten();
	}

	@Override
	public PflegedokuRegister getRegister() {
		return PflegedokuRegister.DURCHFUEHRUNG;
	}
}
