package dan.bewegungsdaten.wbkalender.aufgabes;

import dan.stammdaten.businessObjects.Termine;
import dan.util.DanDate;
import dan.util.DanTime;

/** Eine Aufgabe aus dem Bewohnerkalender (Termin) in der Liste der Durchfuehrungen. */
public class WBKalAufgabeTermine {

	private final Termine iTermin;

	public WBKalAufgabeTermine(Termine pTermin) {
		iTermin = pTermin;
	}

	public String getAufgabe() {
		return iTermin.getBezeichnung();
	}

	public DanTime getDauer() {
		return iTermin.getDauer();
	}

	public DanDate getGueltigVon() {
		return iTermin.getGueltigVon();
	}

	@Override
	public String toString() {
		return getAufgabe();
	}
}
