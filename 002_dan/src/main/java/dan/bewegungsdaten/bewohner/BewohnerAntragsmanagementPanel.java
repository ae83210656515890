/*
 * Applications register, number 4: the resident's Antrag rows linked by client id, with columns
 * for type, date applied and date approved.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Antrag;

/** Die Antraege des Bewohners */
public class BewohnerAntragsmanagementPanel extends BewohnerListenRegister {

	public BewohnerAntragsmanagementPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources, 4, new BewohnerListe(pController, Antrag.class, "ANTR_PERSCLIENT_ID", "ANTR_TYP", "Antrag", "ANTR_BEANTRAGT_AM", "beantragt am", "ANTR_GENEHMIGT_AM", "genehmigt am"));
	}
}
