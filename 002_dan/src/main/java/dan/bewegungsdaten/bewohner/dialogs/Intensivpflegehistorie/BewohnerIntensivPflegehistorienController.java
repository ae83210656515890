package dan.bewegungsdaten.bewohner.dialogs.Intensivpflegehistorie;

import java.util.ResourceBundle;

import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Intensivpflege_Historie;
import dan.stammdaten.shared.GefilterteListeController;

/** Maske "Intensivpflege": die Zeitraeume, in denen ein Bewohner intensivpflegerisch versorgt wird */
public class BewohnerIntensivPflegehistorienController extends GefilterteListeController {

	public BewohnerIntensivPflegehistorienController() {
		// IPHI_GUELTIG_VON appears twice: first in the position that
		// RechnungsEinstellungController fills with "REEI_ID", then among the columns after it.
		super(ResourceBundle.getBundle("dan.resources.listenmasken"), StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN_PLANUNG_INTENSIVPFLEGE,
				Intensivpflege_Historie.class, Intensivpflege_Historie.IPHI_GUELTIG_VON, Intensivpflege_Historie.IPHI_GUELTIG_VON,
				Intensivpflege_Historie.IPHI_GUELTIG_BIS);
	}

	/** Die Historie dieses Bewohners (vor dem Aufbau der Maske) */
	public void setFilter(Bewohner pBewohner) {
		setFestWert(Intensivpflege_Historie.IPHI_PERSCLIENT_ID, pBewohner);
	}
}
