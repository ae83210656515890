package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.exceptionHandling.database.DanRowValidationException;

import java.util.ArrayList;

/** Eine Bezugsperson eines Bewohners (Angehoeriger oder Betreuer). */
public class Bezugsperson extends NatuerlichePerson {

	public Bezugsperson() {
	}

	public Bezugsperson(Long pId) {
		super(pId);
	}

	/** Die Person pPerson (gleiche ID und Werte) als Bezugsperson */
	public Bezugsperson(NatuerlichePerson pPerson) {
		super(pPerson);
	}

	/** Die Bezugsperson mit der ID, mit ihrer Bank */
	public static Bezugsperson getBezugspersonKomplett(Long pPersId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Bezugsperson.class);
		// The bank behind RECHNUNG_BANK_ID is loaded in the same query.
		lQuery.addJoinQuery("RECHNUNG_BANK_ID", new QueryDefinition(Bank.class));
		lQuery.setWhereClause("PERS_ID = ?", pPersId);
		ArrayList<Bezugsperson> lListe = lQuery.executeQuery();
		if (lListe.isEmpty()) {
			// A missing person throws instead of returning null, unlike the other lookups here.
			throw new DanRowValidationException(2, new Bezugsperson(pPersId));
		}
		return lListe.get(0);
	}

	/** Die Angehoerigen und Betreuer des Bewohners, die eine Kopie seiner Rechnungen erhalten (je Person einmal) */
	public static ArrayList<Bezugsperson> queryBezugspersonenFuerRechnungskopie(Long pBewohnerId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Bezugsperson.class);
		// The two subqueries are joined with OR, so a person who is both relative and Betreuer
		// with the copy flag appears once. The four parameters fill the placeholders in order.
		lQuery.setWhereClause("PERS_ID IN (SELECT " + AngehoerigenBeziehung.CLAN_ANGEHOER_ID + " FROM " + AngehoerigenBeziehung.CLIENT_ANGEHOERIGE + " WHERE "
				+ AngehoerigenBeziehung.CLAN_PERSCLIENT_ID + " = ? AND " + AngehoerigenBeziehung.CLAN_RECHKOPIE_KZ + " = ?)"
				+ " OR PERS_ID IN (SELECT " + BetreuerBeziehung.CLBT_BETREUER_ID + " FROM " + BetreuerBeziehung.CLIENT_BETREUER + " WHERE "
				+ BetreuerBeziehung.CLBT_PERSCLIENT_ID + " = ? AND " + BetreuerBeziehung.CLBT_RECHKOPIE_KZ + " = ?)",
				pBewohnerId, Boolean.TRUE, pBewohnerId, Boolean.TRUE);
		// Sorted by surname, then first name.
		lQuery.setOrderByClause(" ORDER BY PERS_NACHNAME, PERS_VORNAME");
		return lQuery.executeQuery();
	}
}
