package dan.touch.bo;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;

/**
 * Eintrag im Journal der Touch-Oberflaeche (wer, wann, fuer welchen Bewohner, Kopf- und Inhaltstext).
 */
public interface TJournal {

	String getTJournalHDZ();

	DanDate getTJournalTime();

	/** Gehoert der Eintrag zur Uebergabe? */
	boolean getTJournalUEbergabe();

	String getTJournalHeaderText();

	String getTJournalText(DanConnection pDanConnection);

	BusinessObject getTJournalBewohner();
}
