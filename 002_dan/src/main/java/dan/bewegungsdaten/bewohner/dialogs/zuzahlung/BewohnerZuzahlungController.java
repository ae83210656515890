package dan.bewegungsdaten.bewohner.dialogs.zuzahlung;

import java.util.ResourceBundle;

import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Zuzahlungs_Historie;
import dan.stammdaten.shared.GefilterteListeController;

/** Maske "Zuzahlungshistorie" eines Bewohners: Zuzahlungskennzeichen (Befreiung) bei der Krankenkasse je Zeitraum */
public class BewohnerZuzahlungController extends GefilterteListeController {

	public BewohnerZuzahlungController() {
		// ZUHI_GUELTIG_VON appears twice: first in the position that
		// RechnungsEinstellungController fills with "REEI_ID", then among the columns after it.
		super(ResourceBundle.getBundle("dan.resources.listenmasken"), StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN, Zuzahlungs_Historie.class,
				Zuzahlungs_Historie.ZUHI_GUELTIG_VON, Zuzahlungs_Historie.ZUHI_GUELTIG_VON, Zuzahlungs_Historie.ZUHI_GUELTIG_BIS,
				Zuzahlungs_Historie.ZUHI_KENNZEICHEN, Zuzahlungs_Historie.ZUHI_DTA_HILFSMITTEL);
	}

	/** Die Historie dieses Bewohners (vor dem Aufbau der Maske) */
	public void setFilter(Bewohner pBewohner) {
		setFestWert(Zuzahlungs_Historie.ZUHI_PERSCLIENT_ID, pBewohner);
	}
}
