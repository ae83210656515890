/*
 * Calendar mask: a resident model with the personal-data panel, extended by a checkbox and a list
 * of the resident's tasks. Each change of the shown resident runs setBusinessObject. That method
 * clears the list and queries the tasks only when a resident is set and the checkbox is selected.
 * Toggling the checkbox runs the same method for the current resident. setKeineAbfrageDefault must
 * be called before the panel is built, because the checkbox reads it only once.
 */
package dan.bewegungsdaten.wbkalender;

import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.bewegungsdaten.bewohner.BewohnerModel;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.database.QueryDefinition;
import dan.gui.DanCheckBox;
import dan.gui.DanScrollPane;
import dan.gui.GUIFactory;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Aufgabe;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.zippzapp.signale.SignaleController;

/**
 * Maske "Kalender": die aktuellen Bewohner in der Navigation, rechts die Kalender-Aufgaben des
 * Bewohners. Ob die Aufgaben beim Bewohnerwechsel abgefragt werden, waehlt der Benutzer; die
 * Voreinstellung gibt setKeineAbfrageDefault.
 */
public class WBKalenderController extends SignaleController {

	/**
	 * Read only in the KalenderPanel constructor. Changing it later leaves an existing checkbox
	 * unchanged.
	 */
	private boolean iKeineAbfrageDefault;

	public WBKalenderController() {
		super(ResourceBundle.getBundle("dan.resources.bewohner"));
		setBasicRecht(getStartAutomaticRecht());
	}

	/**
	 * Static, and used by the constructor as the mask's basic right.
	 */
	public static Object getStartAutomaticRecht() {
		return StatPflegeRechte.TAB_WB_KALENDER;
	}

	/** true: die Aufgaben werden erst abgefragt, wenn der Benutzer das Abfragen einschaltet */
	public void setKeineAbfrageDefault(boolean pKeineAbfrage) {
		iKeineAbfrageDefault = pKeineAbfrage;
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		return new BewohnerModel(this, resources);
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return new KalenderPanel(this, resources);
	}

	@Override
	protected String buildFrameTitle() {
		return resources.getString("kalender.titel");
	}

	private class KalenderPanel extends BewohnerController.PersonalienPanel {

		private final DefaultListModel<Aufgabe> iAufgaben = new DefaultListModel<>();
		private final DanCheckBox iAbfragen;

		KalenderPanel(BasicController pController, ResourceBundle pResources) throws Exception {
			super(pController, pResources);
			// The checkbox starts selected unless the default says no query. Each toggle reloads
			// the tasks for the resident currently in the model.
			iAbfragen = GUIFactory.getFieldCheckBox(resources.getString("kalender.abfragen"), !iKeineAbfrageDefault,
					pEvent -> setBusinessObject(getModel().getCurrentBusinessObject()));
			addToPanel(iAbfragen, 0, 10, 2, NONE);
			DanScrollPane lScroll = new DanScrollPane(new JList<>(iAufgaben));
			GUIFactory.setComponentSize(lScroll, 350, 250);
			addToPanel(lScroll, 0, 11, 2, BOTH);
		}

		@Override
		public void setBusinessObject(BusinessObject pBewohner) {
			super.setBusinessObject(pBewohner);
			// Cleared first, so the list is empty when there is no resident, when the checkbox is
			// off, or when the query fails before adding anything.
			iAufgaben.clear();
			if (pBewohner == null || !iAbfragen.isSelected()) {
				return;
			}
			try {
				QueryDefinition lQuery = new QueryDefinition(Aufgabe.class);
				// Fetches all tasks of the resident, with no date limit, in the order the query
				// returns them.
				lQuery.setWhereClause(Aufgabe.WBKA_PERSCLIENT_ID + " = ?", pBewohner.getId());
				for (Object lAufgabe : lQuery.executeQuery(getDanConnection())) {
					iAufgaben.addElement((Aufgabe) lAufgabe);
				}
			} catch (Exception pEx) {
				// The error is shown, not rethrown. Any tasks added before the failure stay in the
				// list.
				controller.findAndShowErrorMessage(pEx);
			}
		}
	}
}
