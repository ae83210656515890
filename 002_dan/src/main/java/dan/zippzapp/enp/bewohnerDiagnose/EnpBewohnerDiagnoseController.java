/*
 * Swing screen listing the nursing diagnoses stored for one topic field of one SIS state, with
 * optional adding and removing. setUebergabeAusAnamnese must be called before the model, title or
 * panel are built, because each of them reads iUebergabe. The model's only business object is the
 * resident. The panel's list is refilled by one shared loader after every save, and each change
 * then calls diagnosenGeaendert, which does nothing here and can be overridden.
 */
package dan.zippzapp.enp.bewohnerDiagnose;

import dan.application.ApplicationSimpleController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.EnpBewohnerDiagnose;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.zippzapp.pflegedok.PflegeDokController;

import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * Maske der Pflegediagnosen (ENP) zu einem Themenfeld eines SIS-Stands (setUebergabeAusAnamnese): anzeigen, und wenn
 * die SIS es erlaubt, Diagnosen hinzufuegen und entfernen (sofort gespeichert).
 */
public class EnpBewohnerDiagnoseController extends BasicController implements ApplicationSimpleController {

	/**
	 * Null until setUebergabeAusAnamnese is called; buildModel, buildPanel and buildFrameTitle all
	 * dereference it.
	 */
	private EnpUebergabeAusAnamnese iUebergabe;

	public EnpBewohnerDiagnoseController() {
		super(PflegeDokController.getResources());
		setBasicRecht(StatPflegeRechte.TAB_ENP_DIAGNOSEN_SIS);
	}

	public void setUebergabeAusAnamnese(EnpUebergabeAusAnamnese pUebergabe) {
		iUebergabe = pUebergabe;
	}

	@Override
	public boolean hasNavigation() {
		return false;
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		return new BasicModel(this, resources) {
			@Override
			public ArrayList queryData() {
				ArrayList<Object> lListe = new ArrayList<>();
				// The resident is the only business object and is selected at index 0.
				lListe.add(iUebergabe.getSIS().getBewohner());
				setCurrentBusinessObjectIndex(0);
				return lListe;
			}
		};
	}

	@Override
	protected String buildFrameTitle() {
		// Gives "ENP-Diagnosen: " followed by the topic field name for the SIS care type and the
		// state text in parentheses.
		return "ENP-Diagnosen: " + iUebergabe.getThemenfeld().toDisplayString(iUebergabe.getSIS().getPflegeartTyp()) + " (" + iUebergabe.getStandText() + ")";
	}

	/** Die Diagnosen wurden geaendert */
	protected void diagnosenGeaendert() {
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		BasicPanel lPanel = new BasicPanel(this, resources) {
			private static final long serialVersionUID = 1L;
		};
		DefaultListModel<EnpBewohnerDiagnose> lModel = new DefaultListModel<>();
		JList<EnpBewohnerDiagnose> lListe = new JList<>(lModel);
		lListe.setName("ENP_DIAGNOSEN");
		// Clears the list and reloads it from the database; errors are shown to the user instead
		// of thrown.
		Runnable lLaden = () -> {
			try {
				lModel.clear();
				// A SIS without an id has no saved state to query, so the list stays empty.
				if (iUebergabe.getSIS().getId() != null) {
					lModel.addAll(EnpBewohnerDiagnose.queryDiagnosen(getDanConnection(), iUebergabe.getSIS().getAnamneseStand(), iUebergabe.getThemenfeld()));
				}
			} catch (Exception pEx) {
				findAndShowErrorMessage(pEx);
			}
		};
		lLaden.run();
		lPanel.addToPanel(lListe, 0, 0, 3, 1, BasicPanel.BOTH);
		// Add and remove controls appear only when the handover allows editing and the SIS is
		// saved, because a new diagnosis references its Anamnese_Stand.
		if (iUebergabe.isEditierbar() && iUebergabe.getSIS().getId() != null) {
			DanTextField lDiagnose = GUIFactory.getFieldText(300, null);
			lDiagnose.setName("ENP_DIAGNOSE");
			lPanel.addToPanel(lDiagnose, 0, 1, BasicPanel.HORIZONTAL);
			lPanel.addToPanel(GUIFactory.getButtonText("Hinzufügen", pE -> {
				try {
					// Null or blank input is ignored; the text is trimmed before it is stored.
					if (lDiagnose.getText() != null && !lDiagnose.getText().isBlank()) {
						EnpBewohnerDiagnose lNeu = new EnpBewohnerDiagnose();
						lNeu.setValue(EnpBewohnerDiagnose.ENBD_PERSCLIENT_ID, iUebergabe.getSIS().getBewohner());
						lNeu.setValue(EnpBewohnerDiagnose.ENBD_ANST_ID, iUebergabe.getSIS().getAnamneseStand());
						lNeu.setValue(EnpBewohnerDiagnose.ENBD_FELD_TYP, iUebergabe.getThemenfeld());
						lNeu.setValue(EnpBewohnerDiagnose.ENBD_DIAGNOSE, lDiagnose.getText().trim());
						// Saved immediately. The field is then cleared, the list reloaded and the
						// hook called, in that order, so the hook sees the new data.
						TransactionHandler.save(lNeu);
						lDiagnose.setText(null);
						lLaden.run();
						diagnosenGeaendert();
					}
				} catch (Exception pEx) {
					findAndShowErrorMessage(pEx);
				}
			}), 1, 1, BasicPanel.NONE);
			lPanel.addToPanel(GUIFactory.getButtonText("Entfernen", pE -> {
				try {
					EnpBewohnerDiagnose lGewaehlt = lListe.getSelectedValue();
					// Without a selection the button does nothing.
					if (lGewaehlt != null) {
						// The selected diagnosis is flagged for deletion and passed to the same
						// save call as new ones, then the list is reloaded.
						lGewaehlt.setShouldBeDeleted(true);
						TransactionHandler.save(lGewaehlt);
						lLaden.run();
						diagnosenGeaendert();
					}
				} catch (Exception pEx) {
					findAndShowErrorMessage(pEx);
				}
			}), 2, 1, BasicPanel.NONE);
		}
		return lPanel;
	}
}
