package dan.database.privileges;

import dan.database.DanConnection;
import dan.database.User;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Mitarbeiter;

/** Der angemeldete Mitarbeiter mit dem Kennwort, mit dem er sich angemeldet hat */
public class UserImpl extends Mitarbeiter implements User {

	/**
	 * The password given at login, stored as passed.
	 */
	private final String iPassword;
	private final DanConnection iDanConnection;

	public UserImpl(Mitarbeiter pMitarbeiter, String pPassword, DanConnection pDanConnection) {
		super(pMitarbeiter);
		iPassword = pPassword;
		iDanConnection = pDanConnection;
	}

	public String getPassword() {
		return iPassword;
	}

	/** Der Mandant, unter dem der Benutzer gerade arbeitet */
	@Override
	public Mandant getCurrentMandant() {
		// Read from the connection on every call, so a change of Mandant there shows here without
		// a new user object.
		return iDanConnection.getCurrentMandant();
	}
}
