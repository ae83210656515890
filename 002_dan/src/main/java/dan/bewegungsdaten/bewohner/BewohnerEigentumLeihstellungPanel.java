/*
 * Register 14 lists the resident's Eigentum records read-only. It selects them by
 * CLEI_PERSCLIENT_ID and shows one CLEI_ID column headed "Eigentum".
 */
package dan.bewegungsdaten.bewohner;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Eigentum;

/** Das Eigentum des Bewohners */
public class BewohnerEigentumLeihstellungPanel extends BewohnerListenRegister {

	public BewohnerEigentumLeihstellungPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources, 14, new BewohnerListe(pController, Eigentum.class, "CLEI_PERSCLIENT_ID", "CLEI_ID", "Eigentum"));
	}
}
