package dan.zippzapp.pflegedok.dialogs;

import dan.stammdaten.businessObjects.Bewohner;

/** Parameter des Vitalwert-Dialogs: der Bewohner der Vitalwerte. */
public class VitalwertPanelParameter {

	private final Bewohner iBewohner;

	public VitalwertPanelParameter(Bewohner pBewohner) {
		iBewohner = pBewohner;
	}

	public Bewohner getBewohner() {
		return iBewohner;
	}
}
