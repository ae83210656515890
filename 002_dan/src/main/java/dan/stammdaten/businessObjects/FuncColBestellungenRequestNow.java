/*
 * Supplies the current moment as the reference date of a stock calculation for a prescription.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.util.DanDate;
import dan.util.Uhr;

/** Der Bestand jetzt. */
public class FuncColBestellungenRequestNow extends FuncColBestellungenRequest {

	/**
	 * Read once when the object is built, so each call to getStichtag returns the same moment,
	 * even if it is called much later.
	 */
	private final DanDate iJetzt = Uhr.getTime();

	public FuncColBestellungenRequestNow(AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) {
		super(pVerordnung, pDanConnection);
	}

	@Override
	public DanDate getStichtag() {
		return iJetzt;
	}
}
