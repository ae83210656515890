package dan.database;

import dan.shared.DanProgramDatabaseDataUser;
import dan.stammdaten.businessObjects.Mandant;

/** Der angemeldete Benutzer */
public interface User extends DanProgramDatabaseDataUser {

	Long getId();

	/**
	 * The mandant the user currently works in.
	 */
	Mandant getCurrentMandant();

	/** Ob neue Mails fuer den Benutzer da sind */
	boolean getHasNeueMail();
}
