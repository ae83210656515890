/*
 * Register 17 lists the resident's day-care tours read-only. It selects them by CLTT_PERSCLIENT_ID
 * and shows one CLTT_ID column headed "Tour".
 */
package dan.bewegungsdaten.bewohner;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.BewohnerTagespflegeTour;

/** Die Touren der Tagespflege des Bewohners */
public class BewohnerTagespflegePanel extends BewohnerListenRegister {

	public BewohnerTagespflegePanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources, 17, new BewohnerListe(pController, BewohnerTagespflegeTour.class, "CLTT_PERSCLIENT_ID", "CLTT_ID", "Tour"));
	}
}
