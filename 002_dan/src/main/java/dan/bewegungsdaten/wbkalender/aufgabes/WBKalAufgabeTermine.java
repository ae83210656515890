package dan.bewegungsdaten.wbkalender.aufgabes;

import dan.stammdaten.businessObjects.Termine;
import dan.util.DanDate;
import dan.util.DanTime;

/** Ein Termin des Bewohnerkalenders als Aufgabe in den Listen der Durchfuehrungen. */
public class WBKalAufgabeTermine {

	/**
	 * Not copied; every getter reads the current values of this term.
	 */
	private final Termine iTermin;

	/**
	 * A null term is accepted here, but every getter then throws a NullPointerException.
	 */
	public WBKalAufgabeTermine(Termine pTermin) {
		iTermin = pTermin;
	}

	/** Der Text der Aufgabe */
	public String getAufgabe() {
		return iTermin.getBezeichnung();
	}

	public DanTime getDauer() {
		return iTermin.getDauer();
	}

	public DanDate getGueltigVon() {
		return iTermin.getGueltigVon();
	}
}
