/*
 * Configures the history dialog for Abwesenheit: rows of the Bewohner selected by
 * ABWE_PERSCLIENT_ID, no extra condition, and six column/header pairs. The base class orders by
 * the second column, so rows are sorted by ABWE_ABWESEND_VON.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import java.awt.Window;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Abwesenheit;

/** Alle Abwesenheiten des Bewohners */
public class BewohnerAbwesenheitenHistorieDialog extends BewohnerHistorieDialog {

	public BewohnerAbwesenheitenHistorieDialog(Window pOwner, BasicController pController, ResourceBundle pResources, Object pParameter)
			throws Exception {
		super(pOwner, pController, pResources, pResources.getString("dialog.bewohnerAbwesenheitenHistorie.titel"), Abwesenheit.class,
				Abwesenheit.ABWE_PERSCLIENT_ID, null, null, Abwesenheit.ABWE_ABGR_ID, "Grund", Abwesenheit.ABWE_ABWESEND_VON, "von",
				Abwesenheit.ABWE_ABWESEND_BIS, "bis", Abwesenheit.ABWE_AUFENTHALTSORT_ID, "Aufenthaltsort", Abwesenheit.ABWE_BEMERKUNG,
				"Bemerkung", "ABWE_STORNIERT_KZ", "storniert");
	}
}
