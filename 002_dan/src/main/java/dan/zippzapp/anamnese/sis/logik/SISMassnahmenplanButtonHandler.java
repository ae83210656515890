package dan.zippzapp.anamnese.sis.logik;

import dan.application.ApplicationProgrammLauncher;
import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Sonstiges_Risiko;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.util.DanMethod;
import dan.zippzapp.pflegeplanung.PflegeplanungController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Schaltflaeche "Massnahmenplan" der SIS: offene Aenderungen werden zuerst gespeichert, dann oeffnet die Pflegeplanung
 * des Bewohners. Zum neuesten Stand (SIS ist die letzte Anamnese) beginnt sie eine neue Massnahme, in die die Felder
 * (beim sonstigen Risiko: zu diesem) aus der SIS uebernommen sind. Danach gelten die Massnahmen neu.
 */
public class SISMassnahmenplanButtonHandler implements ActionListener {

	private final BasicController iController;
	private final ArrayList<AnamneseFeldTyp> iFelder;
	private final Sonstiges_Risiko iRisiko;
	private final SISLogik iLogik;

	public SISMassnahmenplanButtonHandler(BasicController pController, ArrayList<AnamneseFeldTyp> pFelder, Sonstiges_Risiko pRisiko, SISLogik pLogik) {
		// All four are kept as passed and are read only when the button is pressed.
		iController = pController;
		iFelder = pFelder;
		iRisiko = pRisiko;
		iLogik = pLogik;
	}

	@Override
	public void actionPerformed(ActionEvent pEvent) {
		// Open changes must be stored before the Pflegeplanung opens. Otherwise the new measure
		// would be built from an unsaved SIS.
		if (iLogik.isSpeichernButtonEnabled()) {
			iLogik.doSpeichern();
			// If the save button is still enabled, saving failed or was refused. Then nothing is
			// opened.
			if (iLogik.isSpeichernButtonEnabled()) {
				return;
			}
		}
		// This is read before the mask is started, so it reflects the state right after the save.
		boolean lNeu = iLogik.isPflegeplanNeuButtonEnabled();
		ArrayList<DanMethod> lMethoden = new ArrayList<>();
		// The Bewohner is taken at the moment of the click and set before the Pflegeplanung
		// initialises.
		lMethoden.add(new DanMethod(DanMethod.STATUS_INIT_PRE, new Object[] { iController.getCurrentBusinessObject() }) {
			@Override
			public void invoke(Object pController) throws Exception {
				((PflegeplanungController) pController).setBewohner((Bewohner) getArgument(0));
			}
		});
		if (lNeu) {
			// This runs only after the mask is shown, so the new measure lands in a fully built
			// mask.
			lMethoden.add(new DanMethod(DanMethod.STATUS_SHOW_POST) {
				@Override
				public void invoke(Object pController) throws Exception {
					((PflegeplanungController) pController).neueMassnahmeAusSIS(iFelder, iRisiko);
				}
			});
		}
		ApplicationProgrammLauncher.startMaske(PflegeplanungController.class, iController.getBasicWindow(), null, lMethoden, true);
		// Measures may have changed in the Pflegeplanung, so the cache is dropped and the panel
		// shows them afresh.
		iLogik.resetMassnahmenCache();
		iLogik.updatePanel();
	}
}
