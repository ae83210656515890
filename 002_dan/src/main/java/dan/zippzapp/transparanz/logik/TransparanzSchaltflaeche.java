package dan.zippzapp.transparanz.logik;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.TransparanzSchaltflaecheHandler;

/** Ein Datensatz, der in der Transparenz-Ansicht als Schaltflaeche erscheint; der Handler liefert deren Inhalt. */
public interface TransparanzSchaltflaeche {

	/**
	 * The connection is supplied by the caller at the time the handler is built.
	 */
	TransparanzSchaltflaecheHandler buildTransparanzHandler(DanConnection pDanConnection);
}
