package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.zippzapp.signale.SignaleController;

/**
 * Maske "Bewohner": die aktuellen Bewohner in der Navigation, rechts ihre Personalien.
 */
public class BewohnerController extends SignaleController {

	public BewohnerController() {
		super(ResourceBundle.getBundle("dan.resources.bewohner"));
		setBasicRecht(getStartAutomaticRecht());
	}

	/** Recht, mit dem die Maske (auch automatisch beim Anmelden) startet */
	public static Object getStartAutomaticRecht() {
		return StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN;
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		return new BewohnerModel(this, resources);
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return new PersonalienPanel(this, resources);
	}

	@Override
	protected String buildFrameTitle() {
		return resources.getString("bewohner.titel");
	}

	@Override
	public BasicTable getBasicTable() {
		return new BasicTable(this, Bewohner.class);
	}

	/** Name, Vorname und Geburtsdatum eines Bewohners; auch fuer andere Bewohner-Masken */
	public static class PersonalienPanel extends BasicPanel {

		public PersonalienPanel(BasicController pController, ResourceBundle pResources) throws Exception {
			super(pController, ResourceBundle.getBundle("dan.resources.bewohner"));
			buildBasicComponents();
			buildBasicComponentsGUI();
			finishPanelVertically();
		}

		@Override
		protected ArrayList getBasicFields() throws Exception {
			BasicTable lTable = getBasicTable();
			ArrayList<BasicComponent> lList = new ArrayList<>();
			lList.add(new BasicComponent(lTable, resources.getString("bewohner.labelName"), "PERS_NACHNAME", this));
			lList.add(new BasicComponent(lTable, resources.getString("bewohner.labelVorname"), "PERS_VORNAME", this));
			lList.add(new BasicComponent(lTable, resources.getString("bewohner.labelGeburtsdatum"), "PERS_GEBURTSDATUM", this));
			for (int i = 0; i < lList.size(); i++) {
				lList.get(i).setGridbag(null, 0, i, 1, 1, HORIZONTAL);
			}
			return lList;
		}

		@Override
		protected BasicTable getBasicTable() {
			return new BasicTable(controller, Bewohner.class);
		}
	}
}
