package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.stammdaten.businessObjects.Bewohner;

/** Register "Persoenliche Daten": Name, Geburtsdatum, Anschrift und Erreichbarkeit des Bewohners */
public class BewohnerPersoenlicheDatenPanel extends BasicPanel {

	private static final String[] SPALTEN = { "PERS_NACHNAME", "PERS_VORNAME", "PERS_GEBURTSDATUM", "PERS_GEBURTSNAME", "PERS_STRASSE",
			"PERS_POSTLEITZAHL", "PERS_ORT", "PERS_TELEFON_PRIVAT", "PERS_EMAIL", "PERS_FIBU_KONTO_NR" };

	public BewohnerPersoenlicheDatenPanel(BasicController pController, ResourceBundle pResources) throws Exception {
		super(pController, pResources);
		setRegisterNr(0);
		buildBasicComponents();
		buildBasicComponentsGUI();
		finishPanelVertically();
	}

	@Override
	protected ArrayList getBasicFields() throws Exception {
		BasicTable lTable = getBasicTable();
		ArrayList<BasicComponent> lFelder = new ArrayList<>();
		for (int i = 0; i < SPALTEN.length; i++) {
			BasicComponent lFeld = new BasicComponent(lTable, SPALTEN[i], false, this);
			lFeld.getComponent().setName(SPALTEN[i]);
			lFeld.setGridbag(null, 0, i, 1, 1, HORIZONTAL);
			lFelder.add(lFeld);
		}
		return lFelder;
	}

	@Override
	protected BasicTable getBasicTable() {
		return new BasicTable(controller, Bewohner.class);
	}
}
