/*
 * Controller for a dialog without navigation that edits the residents' QI pseudonyms under the
 * right of the settings tab. Its model returns no data, so the panel loads the residents itself.
 * The facility code set from outside only changes how resident codes are shown. Saving hands the
 * changed residents to the internal survey's shared save transaction.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_common.pseudonym;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenController;
import dan.rreport.qualitaetsindikatoren.erhebung_intern.QualitaetsindikatorenPanel_ErhebungIntern;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Einrichtungskennung;

import java.util.ArrayList;

/** Dialog "Pseudonyme anpassen": die QI-Pseudonyme der aktuellen Bewohner; gespeichert wird nur mit eindeutigen Pseudonymen */
public class BewohnerPseudonymAnpassenController extends BasicController {

	/**
	 * This may stay null, in which case the panel shows the resident code without a prefix.
	 */
	private Einrichtungskennung iEinrichtungskennung;

	public BewohnerPseudonymAnpassenController() {
		super(QualitaetsindikatorenController.getResources());
		setBasicRecht(StatPflegeRechte.TAB_QUALITAETSINDIKATOREN_EINSTELLUNGEN);
	}

	/** Die Kennung, mit der die Bewohnercodes angezeigt werden */
	public void setEinrichtungskennung(Einrichtungskennung pEinrichtungskennung) {
		iEinrichtungskennung = pEinrichtungskennung;
	}

	public Einrichtungskennung getEinrichtungskennung() {
		return iEinrichtungskennung;
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		return new BasicModel(this, resources) {
			@Override
			public ArrayList queryData() {
				// Returns an empty list because the panel queries the current residents in
				// newBusinessObject.
				return new ArrayList<>();
			}
		};
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return new BewohnerPseudonymAnpassenPanel(this, resources);
	}

	@Override
	protected String buildFrameTitle() {
		return resources.getString("pseudonym.titel");
	}

	@Override
	public boolean hasNavigation() {
		return false;
	}

	/** Speichert mit der Pruefung auf eindeutige Pseudonyme */
	@Override
	protected void saveDetailDataList(ArrayList pBusinessObjects, ArrayList pListTransPara) throws Exception {
		// The raw list is copied into a typed list for the shared transaction, with null as its
		// second argument.
		QualitaetsindikatorenPanel_ErhebungIntern.doSaveTransaction(new ArrayList<BusinessObject>(pBusinessObjects), null, getDanConnection());
	}
}
