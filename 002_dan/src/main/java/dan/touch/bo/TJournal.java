package dan.touch.bo;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;
import dan.util.TMaske;

/**
 * Eintrag im Journal der Touch-Oberflaeche (wer, wann, fuer welchen Bewohner, Kopf- und Inhaltstext).
 */
public interface TJournal {

	String getTJournalHDZ();

	DanDate getTJournalTime();

	/** Gehoert der Eintrag zur Uebergabe? */
	boolean getTJournalUEbergabe();

	String getTJournalHeaderText();

	/**
	 * Unlike the header text, this takes a connection, so implementations can read the content
	 * from the database.
	 */
	String getTJournalText(DanConnection pDanConnection);

	BusinessObject getTJournalBewohner();

	/** Die Art des Eintrags im Web-Journal */
	DanWebJournalTyp getDanWebJournalTyp();

	/** Die Maske fuer eine zusaetzliche Eingabe zum Eintrag, null ohne */
	TMaske getDanWebZusaetzlicheEingabe(DanConnection pDanConnection);

	/** Art eines Eintrags im Web-Journal */
	enum DanWebJournalTyp {
		GEPLANTE_DURCHFUEHRUNG, UNGEPLANTE_DURCHFUEHRUNG
	}
}
