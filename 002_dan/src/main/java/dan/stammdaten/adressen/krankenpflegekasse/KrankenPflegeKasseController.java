/*
 * Controller of the health and care insurer screen. Its list model loads all KrankenPflegeKasse
 * records through queryKrankenPflegeKassen, and the editing panel is a KrankenPflegeKassePanel.
 * The frame title and the navigation header come from the krankenPflegeKasse resource bundle.
 * Access is tied to TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE, which is also exposed statically. The
 * invoice history dialog is created on first request and then reused.
 */
package dan.stammdaten.adressen.krankenpflegekasse;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.finanz.abrechnung.dialogs.AbrechnungHistorieDialog;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;

/**
 * Maske "Kranken-/Pflegekassen": die Kassen des Mandanten mit Anschrift, Institutionskennzeichen, DTA-Tarifen,
 * Fibu-Nummern, Sammelrechnung und den DTA-Schaltern.
 */
public class KrankenPflegeKasseController extends BasicController {

	/**
	 * Null until getDialogAbrechnungshistorie first runs.
	 */
	private AbrechnungHistorieDialog iDialogAbrechnungshistorie;

	public KrankenPflegeKasseController() {
		super(ResourceBundle.getBundle("dan.resources.krankenPflegeKasse"));
		setBasicRecht(getStartAutomaticRecht());
	}

	public static Object getStartAutomaticRecht() {
		return StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE;
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		return new BasicModel(this, resources) {
			@Override
			public ArrayList queryData() throws Exception {
				return KrankenPflegeKasse.queryKrankenPflegeKassen(KrankenPflegeKasse.class);
			}

			@Override
			public String getModelColumnName(int pColumn) {
				// Every column gets the same header, whatever pColumn is.
				return resources.getString("krankenPflegeKasse.navigation");
			}
		};
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return new KrankenPflegeKassePanel(this, resources);
	}

	@Override
	protected String buildFrameTitle() {
		return resources.getString("krankenPflegeKasse.titel");
	}

	/** Die Rechnungen an die angezeigte Kasse */
	public AbrechnungHistorieDialog getDialogAbrechnungshistorie() {
		if (iDialogAbrechnungshistorie == null) {
			iDialogAbrechnungshistorie = new AbrechnungHistorieDialog(this);
		}
		return iDialogAbrechnungshistorie;
	}

	/**
	 * The cast depends on the basic panel being the KrankenPflegeKassePanel returned by
	 * buildPanel.
	 */
	@Override
	public void restoreFibuNr() {
		((KrankenPflegeKassePanel) getBasicPanel()).restoreLastFibuNr();
	}
}
