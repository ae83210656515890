package dan.stammdaten.businessObjects;

import dan.database.UpdateDefinition;
import dan.util.Uhr;

/**
 * Setzt den Uebertragungs-Zeitstempel eines Bewerbers: mit Bettreservierung die aktuelle Zeit (er wird
 * uebertragen), ohne Reservierung keinen.
 */
public class UpdateBewohnerBewerberZZTimestamp implements Transaction {

	private final Bewohner iBewohner;
	private final boolean iReservierungVorhanden;

	public UpdateBewohnerBewerberZZTimestamp(Bewohner pBewohner, boolean pReservierungVorhanden) {
		iBewohner = pBewohner;
		iReservierungVorhanden = pReservierungVorhanden;
	}

	@Override
	public Object save() throws Exception {
		UpdateDefinition lUpdate = new UpdateDefinition(Bewohner.class, iBewohner.getId());
		// null clears the timestamp.
		lUpdate.setValue("PERS_ZZ_TIMESTAMP", iReservierungVorhanden ? Uhr.getTime() : null);
		// The row count of the update becomes the result of TransactionHandler.save.
		return Integer.valueOf(lUpdate.executeUpdate());
	}
}
