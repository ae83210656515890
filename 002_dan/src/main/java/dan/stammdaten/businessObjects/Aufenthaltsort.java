package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.util.Personentyp;

import java.util.ArrayList;

/** Ein Ort, an dem sich ein Bewohner waehrend einer Abwesenheit aufhaelt (Klinik, Krankenhaus); auch sein Wunschkrankenhaus. */
public class Aufenthaltsort extends JuristischePerson {

	public Aufenthaltsort() {
	}

	public Aufenthaltsort(Long pId) {
		super(pId);
	}

	/** Wo sich pBewohner aufhalten kann: die Aufenthaltsorte des Mandanten und seine Angehoerigen, nach Namen */
	public static ArrayList<Person> queryAufenthaltsorte(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Person.class);
		// The OR is parenthesised so the mandant condition covers both places and relatives.
		// Values go in order: Personentyp first, then the resident. The result mixes types, hence
		// the Person list.
		new WhereBedingung().addAktuellerMandant("PERS").add("(" + PERS_PTYP_ID + " = ? OR PERS_ID IN (SELECT CLAN_ANGEHOER_ID FROM "
				+ AngehoerigenBeziehung.getTableDescription().getTableName() + " WHERE CLAN_PERSCLIENT_ID = ?))", Personentyp.AUFENTHALTSORT, pBewohner)
				.setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY " + PERS_NACHNAME + ", " + PERS_VORNAME);
		return lQuery.executeQuery();
	}
}
