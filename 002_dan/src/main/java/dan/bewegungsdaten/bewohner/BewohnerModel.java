package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicBewohnerModel;
import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Bewohner;

/**
 * Die aktuellen Bewohner des Mandanten fuer die Navigation der Bewohner-Maske.
 */
public class BewohnerModel extends BasicBewohnerModel {

	public BewohnerModel(BasicController pController, ResourceBundle pResources) throws Exception {
		super(pController, pResources);
	}

	@Override
	public ArrayList queryData() throws Exception {
		return Bewohner.queryBewohnerShortAktuelle(false);
	}

	@Override
	public String getModelColumnName(int pColumn) {
		return resources.getString("bewohner.navigation");
	}

	public Bewohner getCurrentBewohner() {
		return (Bewohner) getCurrentBusinessObject();
	}
}
