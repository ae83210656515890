package dan.database.metaData.archivierung;

import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;
import dan.util.Uhr;

/** Archivierung der Bewohner und Bewerber; das Archivdatum zaehlt ab dem Tag, an dem ihr Status (Bewohner/Bewerber) begann. */
public class BewohnerArchivDescription extends ArchivDescription {

	/** Das Archivdatum fuer den jetzigen Status: heute; ohne Status (weder Bewohner noch Bewerber) keines */
	public DanDate createArchivdatum(BusinessObject pBewohner) {
		// A null flag counts as not set and raises no exception, so a person with neither flag
		// gets no date.
		if (!Boolean.TRUE.equals(pBewohner.getValue("PERS_BEWOHNER_KZ")) && !Boolean.TRUE.equals(pBewohner.getValue("PERS_BEWERBER_KZ"))) {
			return null;
		}
		return Uhr.getTime().getDatumOhneZeit();
	}
}
