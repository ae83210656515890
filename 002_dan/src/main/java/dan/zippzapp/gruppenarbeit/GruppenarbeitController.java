/*
 * Screen "Gruppenarbeit: Planung" with a table of Massnahme records loaded through
 * Massnahme.queryGruppenMassnahmen(false). The base model returns an empty list; the table fetches
 * its own rows through getModelData. buildPanel first initialises the table, then places it in a
 * plain panel, and only then calls updateModel to load the rows.
 */
package dan.zippzapp.gruppenarbeit;

import dan.application.ApplicationSimpleController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.detaildata.BasicTablePanelWithColumns;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Massnahme;
import dan.zippzapp.pflegedok.PflegeDokController;
import dan.zippzapp.pflegedok.PflegeDokuTabellenPanel;

import java.util.ArrayList;

/** Maske "Gruppenarbeit: Planung": die laufenden Massnahmen des Gruppenbewohners (Gruppenangebote). */
public class GruppenarbeitController extends BasicController implements ApplicationSimpleController {

	public GruppenarbeitController() {
		super(PflegeDokController.getResources());
		setBasicRecht(getRechte());
	}

	/**
	 * Static, so the required right can be read without creating the controller.
	 */
	public static StatPflegeRechte getRechte() {
		return StatPflegeRechte.TAB_GRUPPENARBEIT_PLANUNG;
	}

	@Override
	public boolean hasNavigation() {
		return false;
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		return new BasicModel(this, resources) {
			@Override
			public ArrayList queryData() {
				// Empty on purpose: the rows come from the table's getModelData, not from this
				// model.
				return new ArrayList<>();
			}
		};
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		// The columns are built from Massnahme with MASS_PERSCLIENT_ID passed as the second
		// argument.
		BasicTablePanelWithColumns lTabelle = new BasicTablePanelWithColumns(this, resources, "GRUPPENARBEIT",
				PflegeDokuTabellenPanel.buildSpalten(Massnahme.class, Massnahme.MASS_PERSCLIENT_ID)) {
			private static final long serialVersionUID = 1L;

			@Override
			public ArrayList getModelData() throws Exception {
				return Massnahme.queryGruppenMassnahmen(false);
			}
		};
		// The table is initialised before it is added to the panel and filled.
		lTabelle.doJbInit();
		BasicPanel lPanel = new BasicPanel(this, resources) {
			private static final long serialVersionUID = 1L;
		};
		lPanel.addToPanel(lTabelle, 0, 0, 1, 1, BasicPanel.BOTH);
		// Loads the rows once the table is in place.
		lTabelle.updateModel();
		return lPanel;
	}

	@Override
	protected String buildFrameTitle() {
		return "Gruppenarbeit: Planung";
	}
}
