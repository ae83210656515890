package dan.gui;

import java.util.ArrayList;

import dan.controlling.basic.BasicController;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.Person;

/**
 * Die Adressdaten einer Institution (Kasse, Amt), die an anderer Stelle gewaehlt wurde; geaendert
 * werden koennen sie nur mit dem Recht auf deren Adressen.
 */
public class DanInstitutionsAdressdatenPanel extends DanAllgemeineAdressdatenPanel {

	public DanInstitutionsAdressdatenPanel(BasicController pController, boolean pNeuerfassenErlaubt, boolean pAendernErlaubt,
			DanUserAuthorization pRecht) {
		// Changes need both pAendernErlaubt and the controller's modify right for pRecht.
		super(pController, false, pAendernErlaubt && pController.isModifyAllowed(pRecht), false);
	}

	@Override
	protected String getAuswahlBezeichnung() {
		return "Name";
	}

	/** Die Institution wird ausserhalb gewaehlt */
	@Override
	protected ArrayList<? extends Person> queryPersonen() {
		// An empty list: no selection is offered here.
		return new ArrayList<>();
	}

	/** Neue Institutionen werden hier nicht angelegt */
	@Override
	protected Person newPerson() {
		// Always throws, since institutions are created in their own master data.
		throw new UnsupportedOperationException("Institutionen werden in ihren Stammdaten angelegt");
	}
}
