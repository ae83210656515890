/*
 * An input dialog panel that lists the reminder appointments passed in as the parameter. It offers
 * to open the selected one or to start a new one. Both buttons call
 * ErinnerungsterminSetzenPanel.openErinnerungstermin with the same resident, appointment type and
 * controller. Resident and type come from the first appointment, so the list is expected to belong
 * to one resident and one type.
 */
package dan.zippzapp.anamnese.sis.gui;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Termine;
import dan.zippzapp.pflegedok.util.ErinnerungsterminSetzenPanel;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/** Auswahl unter mehreren Erinnerungsterminen (Parameter: die Termine): einen oeffnen oder einen neuen derselben Art anlegen. */
public class TerminZwischenDialog extends BasicInputDialogPanel {

	private static final long serialVersionUID = 1L;

	public TerminZwischenDialog(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initDialogPanel(BasicInputDialog pDialog, BusinessObject pBusinessObject, Object pParameter) throws Exception {
		super.initDialogPanel(pDialog, pBusinessObject, pParameter);
		// The parameter must be a non-empty ArrayList of Termine; an empty list makes get(0) below
		// throw.
		ArrayList<Termine> lTermine = (ArrayList<Termine>) pParameter;
		// Each row reads "date  title". The stream keeps the list order, so a row's index is also
		// the index into lTermine, and the Öffnen button relies on this.
		JList<String> lListe = new JList<>(lTermine.stream().map(pTermin -> pTermin.getGueltigVon().toDateString() + "  " + pTermin.getBezeichnung())
				.toArray(String[]::new));
		lListe.setName("TERMINE");
		lListe.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		Termine lErster = lTermine.get(0);
		Bewohner lBewohner = (Bewohner) lErster.getValue(Termine.TERM_PERS_ID);
		addToPanel(lListe, 0, 0, 2, 1, BOTH);
		addToPanel(GUIFactory.getButtonText("Öffnen", pE -> {
			// With no row selected the index is -1, and the button then does nothing.
			if (lListe.getSelectedIndex() >= 0) {
				ErinnerungsterminSetzenPanel.openErinnerungstermin(lBewohner, lErster.getTerminTyp(), null, null, lTermine.get(lListe.getSelectedIndex()),
						controller);
			}
		}), 0, 1, NONE);
		// Passes null where Öffnen passes the selected appointment; this is the only difference
		// between the two calls.
		addToPanel(GUIFactory.getButtonText("Neuer Termin", pE -> ErinnerungsterminSetzenPanel.openErinnerungstermin(lBewohner,
				lErster.getTerminTyp(), null, null, null, controller)), 1, 1, NONE);
	}
}
