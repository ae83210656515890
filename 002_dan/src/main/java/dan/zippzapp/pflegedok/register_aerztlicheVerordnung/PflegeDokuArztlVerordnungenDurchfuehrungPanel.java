/*
 * Execution panel for measure types that allow a medical prescription. One class serves two
 * registers, chosen by the constructor argument. The inherited query loads the executions, and
 * queryDaten narrows them to those linked to the prescription chosen with setVerordnung; null
 * shows all of them.
 */
package dan.zippzapp.pflegedok.register_aerztlicheVerordnung;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.AerztlicheVerordnung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.DanDate;
import dan.util.MassnahmeArt;
import dan.zippzapp.pflegedok.PflegeDokuDurchfuehrungPanelAbstract;
import dan.zippzapp.pflegedok.PflegeDokuTabModify;

/**
 * Register "Verordnungen" bzw. "Sonstige Verordnungen": die Durchfuehrungen der Massnahmenarten mit
 * aerztlicher Verordnung; mit gewaehlter Verordnung nur deren Durchfuehrungen.
 */
public class PflegeDokuArztlVerordnungenDurchfuehrungPanel extends PflegeDokuDurchfuehrungPanelAbstract implements PflegeDokuTabModify {

	private final PflegedokuRegister iRegister;
	private AerztlicheVerordnung iVerordnung;

	public PflegeDokuArztlVerordnungenDurchfuehrungPanel(BasicController pController, ResourceBundle pResources, PflegedokuRegister pRegister) {
		// The second argument is built from the register's enum name, so each register gets its
		// own value.
		super(pController, pResources, pRegister.toString(), "PFLEGEDOK_AEVO_" + pRegister.name());
		iRegister = pRegister;
	}

	@Override
	protected ArrayList<MassnahmeArt> getMassnahmeArten() {
		ArrayList<MassnahmeArt> lArten = new ArrayList<>();
		for (MassnahmeArt lArt : MassnahmeArt.getAllMassnahmeArten()) {
			if (lArt.isAerztlicheVerordnungAllowed()) {
				lArten.add(lArt);
			}
		}
		return lArten;
	}

	@Override
	protected ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		// Filtering happens in memory after the full load. With no prescription set, the loaded
		// list is returned as it is.
		ArrayList lAlle = super.queryDaten(pBewohner, pVon, pBis);
		if (iVerordnung == null) {
			return lAlle;
		}
		ArrayList<Object> lZurVerordnung = new ArrayList<>();
		for (Object lObject : lAlle) {
			// contains relies on equals of AerztlicheVerordnung. Every element must be a
			// MassnahmenDurchfuehrung, or the cast fails.
			if (((MassnahmenDurchfuehrung) lObject).getVerordnungen().contains(iVerordnung)) {
				lZurVerordnung.add(lObject);
			}
		}
		return lZurVerordnung;
	}

	/** Zeigt nur die Durchfuehrungen dieser Verordnung (null: alle) */
	public void setVerordnung(AerztlicheVerordnung pVerordnung) {
		iVerordnung = pVerordnung;
		// The field is assigned before updateModel, so any reload through queryDaten sees the new
		// filter.
		updateModel();
	}

	@Override
	public PflegedokuRegister getRegister() {
		return iRegister;
	}
}
