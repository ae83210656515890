/*
 * Lets the user pick a Rentenstelle from the persons of that type, sorted by last name, or create
 * one. newPerson gives a new entry the same Personentyp that queryPersonen filters on.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;

import dan.database.QueryDefinition;
import dan.gui.DanAllgemeineAdressdatenPanel;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rentenstelle;
import dan.util.Personentyp;

/** Adressdaten einer Rentenstelle: eine vorhandene oder (mit dem Recht dazu) eine neue */
public class RentenstellenAdressdatenPanel extends DanAllgemeineAdressdatenPanel {

	public RentenstellenAdressdatenPanel(BewohnerRentenstellenPanel pRegister, BewohnerController pController) {
		// Both boolean parameters of the superclass get the same permission, so they are granted
		// together or not at all.
		super(pController, pController.isRentenstellenManipulierenErlaubt(), pController.isRentenstellenManipulierenErlaubt());
		// Loads the selection list once the panel is built.
		requeryAuswahl();
	}

	@Override
	protected String getAuswahlBezeichnung() {
		return "Rentenstelle";
	}

	@Override
	protected ArrayList<? extends Person> queryPersonen() throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Rentenstelle.class);
		lQuery.setWhereClause("PERS_PTYP_ID = ?", Personentyp.RENTENSTELLE);
		lQuery.setOrderByClause(" ORDER BY PERS_NACHNAME");
		return lQuery.executeQuery(controller.getDanConnection());
	}

	@Override
	protected Person newPerson() {
		Rentenstelle lRentenstelle = new Rentenstelle();
		lRentenstelle.setPersonentyp(Personentyp.RENTENSTELLE);
		return lRentenstelle;
	}
}
