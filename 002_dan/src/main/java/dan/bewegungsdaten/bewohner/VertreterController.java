package dan.bewegungsdaten.bewohner;

import java.awt.Window;

import dan.database.DanConnection;

/** Eine Maske, in der Vertreter von Betreuern gewaehlt werden (VertreterFrame) */
public interface VertreterController {

	/**
	 * VertreterFrame runs its person query on this connection.
	 */
	DanConnection getDanConnection();

	Window getBasicWindow();

	void findAndShowErrorMessage(Exception pEx);
}
