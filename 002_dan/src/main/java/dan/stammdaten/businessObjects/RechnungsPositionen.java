package dan.stammdaten.businessObjects;

import java.util.ArrayList;

import dan.database.batch.Fehlermeldung;
import dan.util.DanDate;

/**
 * Die Rechnungspositionen eines Bewohners fuer einen Monat, mit den Meldungen ihrer Planung und (nach einem
 * Abrechnungslauf) den daraus gestellten Rechnungen.
 */
public class RechnungsPositionen extends ArrayList<RechnungsPosition> {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setMonat is called; nothing here derives it from the positions.
	 */
	private DanDate iMonat;
	private ArrayList<Fehlermeldung> iFehlermeldungen;
	private ArrayList<Rechnung> iRechnungen;

	/** Der Monat (Monatsanfang) der Positionen */
	public DanDate getMonat() {
		return iMonat;
	}

	public void setMonat(DanDate pMonat) {
		iMonat = pMonat;
	}

	/**
	 * Returns the stored list itself, not a copy; null until setFehlermeldungen is called.
	 */
	public ArrayList<Fehlermeldung> getFehlermeldungen() {
		return iFehlermeldungen;
	}

	public void setFehlermeldungen(ArrayList<Fehlermeldung> pFehlermeldungen) {
		iFehlermeldungen = pFehlermeldungen;
	}

	/** Die Rechnungen eines Abrechnungslaufs aus diesen Positionen; null, solange keiner lief */
	public ArrayList<Rechnung> getRechnungen() {
		return iRechnungen;
	}

}
