package dan.bewegungsdaten.bewohner.dialogs.zuzahlung;

import dan.stammdaten.businessObjects.Bewohner;

/** Die Zuzahlungshistorie, geoeffnet aus dem Register Krankenkasse des Bewohners */
public class KKBewohnerZuzahlungController extends BewohnerZuzahlungController {

	/** Der Bewohner, dessen Zuzahlungen bei seiner Krankenkasse die Maske zeigt */
	public void setCurrentKostentraeger(Bewohner pBewohner) {
		// Only delegates; the Kostentraeger itself plays no part in the filter.
		setFilter(pBewohner);
	}
}
