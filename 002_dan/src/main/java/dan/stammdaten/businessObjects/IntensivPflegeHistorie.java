package dan.stammdaten.businessObjects;

import dan.database.DeleteDefinition;
import dan.util.DanDate;

/** Aufraeumen der Intensivpflege-Historien (Intensivpflege_Historie) archivierter Bewohner */
public final class IntensivPflegeHistorie {

	private IntensivPflegeHistorie() {
	}

	/** Loescht die Historien der Bewohner, die bis pArchiviertBis archiviert sind, soweit sie vor diesem Tag endeten. */
	public static void deleteAll(DanDate pArchiviertBis) throws Exception {
		DeleteDefinition lDelete = new DeleteDefinition(Intensivpflege_Historie.class);
		// Both placeholders get the same date without time. An open entry (null bis) never matches
		// "<", and neither does one ending on that day, so both are kept.
		lDelete.setWhereClause(Intensivpflege_Historie.IPHI_GUELTIG_BIS + " < ? AND " + Intensivpflege_Historie.IPHI_PERSCLIENT_ID
				+ " IN (SELECT PERS_ID FROM " + Person.PERSONEN + " WHERE PERS_ARCHIVDATUM IS NOT NULL AND PERS_ARCHIVDATUM <= ?)",
				pArchiviertBis.getDatumOhneZeit(), pArchiviertBis.getDatumOhneZeit());
		lDelete.executeUpdate();
	}
}
