/*
 * List mask of a resident's invoice settings, showing the recipient, copies and payment term per
 * row. The recipient column uses a combo box on the shared model iEmpfaenger.
 * setFiltercriteriumEmpfaengerModel fixes the resident, fills the recipient choices for a month,
 * and then rereads the list.
 */
package dan.bewegungsdaten.bewohner.dialogs.rechnungsEinstellungen;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;
import java.util.ResourceBundle;

import dan.database.QueryDefinition;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsEinstellung;
import dan.stammdaten.shared.GefilterteListeController;
import dan.util.DanDate;

/**
 * Maske "Rechnungskopien" eines Bewohners: je Rechnungsempfaenger die Zahl der Rechnungsexemplare und das
 * Zahlungsziel. Zur Wahl stehen der Bewohner und die Empfaenger seiner Rechnungen im gewaehlten Monat.
 */
public class RechnungsEinstellungController extends GefilterteListeController {

	/**
	 * One model shared by every recipient combo box built in buildFeld. Each filter call refills
	 * it.
	 */
	private final DanMutableComboBoxModel iEmpfaenger = new DanMutableComboBoxModel(this, false, true);

	public RechnungsEinstellungController() {
		super(ResourceBundle.getBundle("dan.resources.listenmasken"), StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN, RechnungsEinstellung.class,
				"REEI_ID", RechnungsEinstellung.REEI_PERSEMPF_ID, RechnungsEinstellung.REEI_EXEMPLARE, RechnungsEinstellung.REEI_ZAHLUNGSZIEL);
	}

	/** Die Einstellungen des Bewohners; die Empfaenger zur Wahl sind er und die seiner Rechnungen im Monat von pMonat */
	public void setFiltercriteriumEmpfaengerModel(Bewohner pBewohner, DanDate pMonat) throws Exception {
		setFestWert(RechnungsEinstellung.REEI_PERSCLIENT_ID, pBewohner);
		// Insertion-ordered set: the resident comes first, then invoice recipients in query order,
		// each Person kept only once.
		LinkedHashSet<Person> lEmpfaenger = new LinkedHashSet<>();
		lEmpfaenger.add(pBewohner);
		QueryDefinition lQuery = new QueryDefinition(Rechnung.class);
		lQuery.addJoinQuery("RECG_EMPFAENGER_ID", new QueryDefinition(Person.class), false);
		// Selects invoices whose validity overlaps the month: valid from on or before month end,
		// and valid until on or after month start. For March, an invoice from 15 Feb to 2 Mar
		// counts; one from 1 Apr to 30 Apr does not.
		lQuery.setWhereClause("RECG_PERSCLIENT_ID = ? AND RECG_GUELTIG_VON <= ? AND RECG_GUELTIG_BIS >= ?", pBewohner.getId(),
				pMonat.getMonatsende().getDatumOhneZeit(), pMonat.getMonatsanfang().getDatumOhneZeit());
		for (Object lRechnung : lQuery.executeQuery(getDanConnection())) {
			// Invoices without a recipient add nothing.
			if (((Rechnung) lRechnung).getEmpfaenger() != null) {
				lEmpfaenger.add(((Rechnung) lRechnung).getEmpfaenger());
			}
		}
		iEmpfaenger.requery();
		iEmpfaenger.addAllElements(lEmpfaenger);
		// Rereads only after the model is filled, so the rows show against the current recipient
		// choices.
		neuLesen();
	}

	@Override
	protected Component buildFeld(String pSpalte, ActionListener pListener) {
		// Only the recipient column gets its own field here, a combo box bound to iEmpfaenger. For
		// every other column the method returns null.
		return RechnungsEinstellung.REEI_PERSEMPF_ID.equals(pSpalte) ? GUIFactory.getFieldComboBox2(iEmpfaenger, 250, pListener) : null;
	}
}
