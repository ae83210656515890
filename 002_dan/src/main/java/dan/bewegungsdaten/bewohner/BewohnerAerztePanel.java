/*
 * Doctors register, number 8, of the resident mask: ArztBeziehung rows linked by client id and
 * doctor id, shown in a single "Arzt" column.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.ArztBeziehung;

/** Die Aerzte des Bewohners */
public class BewohnerAerztePanel extends BewohnerListenRegister {

	public BewohnerAerztePanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources, 8, new BewohnerListe(pController, ArztBeziehung.class, "CLAE_PERSCLIENT_ID", "CLAE_PERSARZT_ID", "Arzt"));
	}
}
