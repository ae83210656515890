/*
 * Builds the register for the division of tasks among relatives. It is a list bridge over
 * AngehoerigenBeziehung rows linked by client id and relative id, with columns for relative,
 * priority and remark.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.framework.WBNewFrameworkBasicPanelBridge;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;

/** Register "Aufgabenteilung Angehoerige": die Angehoerigen des Bewohners mit ihrer Rolle in der Versorgung */
public class AmAbrAufgabenteilungAngehoerigeUtil {

	public WBNewFrameworkBasicPanelBridge getBasicPanel(BasicController pController, ResourceBundle pResources) {
		BewohnerListenBridge lPanel = new BewohnerListenBridge(pController, pResources,
				new BewohnerListe(pController, AngehoerigenBeziehung.class, AngehoerigenBeziehung.CLAN_PERSCLIENT_ID,
						AngehoerigenBeziehung.CLAN_ANGEHOER_ID, "Angehöriger", "CLAN_PRIORITAET", "Priorität", "CLAN_BEMERKUNG", "Bemerkung"));
		// Matches entry 15 in BewohnerController.getRegisterRechte, the relatives task division
		// register.
		lPanel.setRegisterNr(15);
		return lPanel;
	}
}
