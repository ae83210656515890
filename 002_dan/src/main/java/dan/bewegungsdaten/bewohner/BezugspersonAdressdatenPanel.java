/*
 * Shows and edits the address data of a reference person, always as a natural person of type
 * BEZUGSPERSON. The selection list comes from queryPersonen. It is built in the constructor and
 * built again whenever the resident filter changes. With a resident set, people already linked to
 * that resident in the given relationship table are left out.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;

import dan.controlling.basic.BasicController;
import dan.database.QueryDefinition;
import dan.gui.DanAllgemeineAdressdatenPanel;
import dan.stammdaten.adressen.ClipboardHandler;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.util.Personentyp;

/**
 * Adressdaten einer Bezugsperson (Angehoeriger, Betreuer, Vertreter). Zur Auswahl stehen die
 * Bezugspersonen, die noch keine solche Beziehung zum Bewohner des Filters haben.
 */
public abstract class BezugspersonAdressdatenPanel extends DanAllgemeineAdressdatenPanel {

	/**
	 * Table and column names are pasted into the SQL text, not bound as parameters.
	 */
	private final String iBeziehungsTabelle;
	private final String iBewohnerSpalte;
	private final String iPersonSpalte;
	/**
	 * Null means no resident filter, so all reference persons are offered.
	 */
	private Long iBewohnerId;

	protected BezugspersonAdressdatenPanel(BasicController pController, boolean pNeuerfassenErlaubt, boolean pAendernErlaubt,
			String pBeziehungsTabelle, String pBewohnerSpalte, String pPersonSpalte) {
		super(pController, pNeuerfassenErlaubt, pAendernErlaubt);
		iBeziehungsTabelle = pBeziehungsTabelle;
		iBewohnerSpalte = pBewohnerSpalte;
		iPersonSpalte = pPersonSpalte;
		// Fills the list once at construction, before any filter is set.
		requeryAuswahl();
	}

	/** Der Bewohner, zu dem eine Beziehung erfasst wird: seine Bezugspersonen stehen nicht zur Auswahl */
	public void setFiltercriterium(Long pBewohnerId) {
		iBewohnerId = pBewohnerId;
		requeryAuswahl();
	}

	@Override
	protected ArrayList<? extends Person> queryPersonen() throws Exception {
		QueryDefinition lQuery = new QueryDefinition(NatuerlichePerson.class);
		String lWhere = "PERS_PTYP_ID = ?";
		if (iBewohnerId == null) {
			lQuery.setWhereClause(lWhere, Personentyp.BEZUGSPERSON);
		} else {
			// The IS NOT NULL guard matters because NOT IN against a subquery containing NULL
			// matches no rows, which would empty the list.
			lQuery.setWhereClause(lWhere + " AND PERS_ID NOT IN (SELECT " + iPersonSpalte + " FROM " + iBeziehungsTabelle + " WHERE "
					+ iBewohnerSpalte + " = ? AND " + iPersonSpalte + " IS NOT NULL)", Personentyp.BEZUGSPERSON, iBewohnerId);
		}
		lQuery.setOrderByClause(" ORDER BY PERS_NACHNAME, PERS_VORNAME");
		return lQuery.executeQuery(controller.getDanConnection());
	}

	/** Funktionen zur angezeigten Person: sie in die Zwischenablage legen */
	public PopupStore getPopupStoreAktivBewohner() {
		PopupStore lStore = new PopupStore(controller, null, null, false);
		Person lPerson = getAdressdata();
		// When no person is shown, the store has no functions.
		if (lPerson != null) {
			lStore.addFunktion("Person in die Zwischenablage", () -> ClipboardHandler.putClipBoard(lPerson.getId(),
					lPerson.getPersonentyp() == null ? null : lPerson.getPersonentyp().getDatabaseTag()));
		}
		return lStore;
	}

	@Override
	protected Person newPerson() {
		NatuerlichePerson lPerson = new NatuerlichePerson();
		// A new person gets the type the query filters on, so it belongs in this list.
		lPerson.setPersonentyp(Personentyp.BEZUGSPERSON);
		return lPerson;
	}
}
