package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.BasicController;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.SystemParameter;

/**
 * Filter der Betreuer: alle oder nur die mit aktuellen Aufgaben. Die Wahl "aktuelle" wird fuer den
 * Benutzer gemerkt (Parameter KLIENT_BETREUER_FILTER), "alle" loescht den Parameter.
 */
public class BetreuerAktuellComboBoxModel extends DanMutableComboBoxModel {

	public static final String PARAMETER = "KLIENT_BETREUER_FILTER";

	public BetreuerAktuellComboBoxModel(BewohnerBetreuerPanel pPanel, BasicController pController) {
		super(pController, false, false);
		// ALLE is added first, AKTUELLE second.
		addElement(BewohnerBetreuerPanel.ALLE);
		addElement(BewohnerBetreuerPanel.AKTUELLE);
	}

	@Override
	public void setSelectedItem(Object pItem) {
		Object lAlt = getSelectedItem();
		// The selection changes first, so it holds even if storing the choice fails.
		super.setSelectedItem(pItem);
		// Stores only a real change from an earlier selection. The first selection and reselecting
		// the same item write nothing.
		if (lAlt != null && pItem != null && !pItem.equals(lAlt)) {
			merke(BewohnerBetreuerPanel.AKTUELLE.equals(pItem));
		}
	}

	private void merke(boolean pAktuelle) {
		try {
			SystemParameter lParameter = SystemParameter.getParameterForCurrentUser(PARAMETER);
			// The parameter's existence is the flag, and it holds no value. Creating one that
			// exists or deleting one that is missing is skipped.
			if (pAktuelle && lParameter == null) {
				lParameter = new SystemParameter();
				lParameter.setBezeichnung(PARAMETER);
				lParameter.setCurrentUser();
				lParameter.saveFastdefend();
			} else if (!pAktuelle && lParameter != null) {
				lParameter.remove();
				lParameter.saveFastdefend();
			}
		} catch (Exception pEx) {
			((BasicController) getController()).findAndShowErrorMessage(pEx);
		}
	}

	/** Ist fuer den Benutzer der Filter "nur aktuelle Betreuer" gemerkt? */
	public static boolean isNurAktuelle() throws Exception {
		// Read from the stored parameter each time, not from the combo.
		return SystemParameter.getParameterForCurrentUser(PARAMETER) != null;
	}
}
