/*
 * Adds a type selector to the shared address panel. The query lists persons of both ARTEN types,
 * the combo box follows the type of the person shown, and a new person takes the type chosen in
 * the box. Both superclass flags are passed as true here, where the Rentenstellen panel ties them
 * to a permission.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;

import dan.controlling.basic.BasicController;
import dan.database.QueryDefinition;
import dan.gui.DanAllgemeineAdressdatenPanel;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.util.Personentyp;

/**
 * Adressdaten einer sonstigen Adresse (Pfarrer, Besuchsdienst): eine vorhandene Person dieser Arten
 * oder eine neue der gewaehlten Art.
 */
public class SonstigeAdressenAdressdatenPanel extends DanAllgemeineAdressdatenPanel {

	/**
	 * The order matters: the combo box lists the types in this order, and ARTEN[0] is the fallback
	 * type for new persons.
	 */
	private static final Personentyp[] ARTEN = { Personentyp.PFARRER, Personentyp.BESUCHSDIENST };

	private final DanComboBox2 iArt;

	public SonstigeAdressenAdressdatenPanel(BewohnerSonstigeAdressenPanel pRegister, BasicController pController) {
		super(pController, true, true);
		DanMutableComboBoxModel lArten = new DanMutableComboBoxModel();
		for (Personentyp lArt : ARTEN) {
			lArten.addElement(lArt);
		}
		iArt = GUIFactory.getFieldComboBox2(lArten, 150, this);
		iArt.setName("Art");
		addToPanel(GUIFactory.getLabel(fLeftLabelWidth, "Art:"), 4, 0);
		addToPanel(iArt, 5, 0);
		// Runs only after iArt is built and placed, so if loading the selection shows a person,
		// setAdressdata already finds the combo box.
		requeryAuswahl();
	}

	@Override
	protected String getAuswahlBezeichnung() {
		return "Adresse";
	}

	@Override
	protected ArrayList<? extends Person> queryPersonen() throws Exception {
		QueryDefinition lQuery = new QueryDefinition(NatuerlichePerson.class);
		// The two placeholders match the two ARTEN entries. The cast hands the array over as the
		// varargs array itself, so each entry fills one placeholder, and adding a type needs
		// another ?.
		lQuery.setWhereClause("PERS_PTYP_ID IN (?, ?)", (Object[]) ARTEN);
		lQuery.setOrderByClause(" ORDER BY PERS_NACHNAME, PERS_VORNAME");
		return lQuery.executeQuery(controller.getDanConnection());
	}

	/** Eine neue Person der gewaehlten Art */
	@Override
	protected Person newPerson() {
		NatuerlichePerson lPerson = new NatuerlichePerson();
		Object lArt = iArt.getSelectedItem();
		// With no selection, or a selected item that is not a Personentyp, the new person becomes
		// ARTEN[0].
		lPerson.setPersonentyp(lArt instanceof Personentyp ? (Personentyp) lArt : ARTEN[0]);
		return lPerson;
	}

	@Override
	public void setAdressdata(Person pPerson) {
		super.setAdressdata(pPerson);
		// iArt is still null while the superclass constructor runs, so calls made from there skip
		// the combo box. A null person or a null type leaves the last selection in place.
		if (iArt != null && pPerson != null && pPerson.getPersonentyp() != null) {
			iArt.setSelectedItem(pPerson.getPersonentyp());
		}
	}

	@Override
	public void setEnabled(boolean pEnabled) {
		super.setEnabled(pEnabled);
		if (iArt != null) {
			iArt.setEnabled(pEnabled);
		}
	}
}
