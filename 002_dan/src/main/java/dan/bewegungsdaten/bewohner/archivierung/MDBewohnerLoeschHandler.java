package dan.bewegungsdaten.bewohner.archivierung;

import java.util.ArrayList;
import java.util.Set;

import dan.exceptionHandling.database.DanRowValidationException;
import dan.stammdaten.businessObjects.Bezugsperson;
import dan.stammdaten.businessObjects.TransactionParameter;

/** Loescht die Daten geloeschter Bewohner/Bewerber, die an keinem anderen Bewohner mehr haengen. */
public class MDBewohnerLoeschHandler {

	/**
	 * Loescht die Bezugspersonen, die kein anderer Bewohner mehr nutzt; die noch genutzten bleiben.
	 * @return die Meldung ueber geloeschte und behaltene Bezugspersonen, leer ohne Bezugspersonen
	 */
	public static String deleteGgfBezugsperson(Set<Bezugsperson> pBezugspersonen, TransactionParameter pTransPara) throws Exception {
		ArrayList<String> lGeloescht = new ArrayList<>();
		ArrayList<String> lBehalten = new ArrayList<>();
		for (Bezugsperson lPerson : pBezugspersonen) {
			// Entries without an id were never stored and are skipped, as are nulls.
			if (lPerson == null || lPerson.getId() == null) {
				continue;
			}
			try {
				lPerson.setShouldBeDeleted(true);
				lPerson.save(pTransPara);
				lGeloescht.add(lPerson.getNachnameVorname());
			} catch (DanRowValidationException pEx) {
				lPerson.setShouldBeDeleted(false);
				lBehalten.add(lPerson.getNachnameVorname());
			}
		}
		StringBuilder lMeldung = new StringBuilder();
		if (!lGeloescht.isEmpty()) {
			lMeldung.append("Folgende Bezugspersonen wurden mit gelöscht: ").append(String.join(", ", lGeloescht)).append('\n');
		}
		if (!lBehalten.isEmpty()) {
			lMeldung.append("Folgende Bezugspersonen werden noch verwendet und wurden nicht gelöscht: ").append(String.join(", ", lBehalten));
		}
		// trim drops the trailing newline when persons were only deleted. With no persons at all,
		// the result is "".
		return lMeldung.toString().trim();
	}
}
