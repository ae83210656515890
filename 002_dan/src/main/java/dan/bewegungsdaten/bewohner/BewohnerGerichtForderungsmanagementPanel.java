/*
 * Register 3 lists the resident's Fallabgaben records read-only. It selects them by
 * FAAB_PERSCLIENT_ID and shows one FAAB_ID column headed "Fall".
 */
package dan.bewegungsdaten.bewohner;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Fallabgaben;

/** Die Fallabgaben (Forderungsmanagement) des Bewohners */
public class BewohnerGerichtForderungsmanagementPanel extends BewohnerListenRegister {

	public BewohnerGerichtForderungsmanagementPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources, 3, new BewohnerListe(pController, Fallabgaben.class, "FAAB_PERSCLIENT_ID", "FAAB_ID", "Fall"));
	}
}
