package dan.stammdaten.businessObjects;

import dan.util.DanDate;

/** Ein Datensatz, der festhaelt, wann und von wem er erfasst wurde. */
public interface ErfasstAmVon {

	void setErfasstAm(DanDate pErfassungszeitpunkt);

	DanDate getErfasstAm();

	/**
	 * The Erfasser is stored as plain text, not as a reference to a user record.
	 */
	void setErfasstVon(String pErfasser);

	String getErfasstVon();
}
