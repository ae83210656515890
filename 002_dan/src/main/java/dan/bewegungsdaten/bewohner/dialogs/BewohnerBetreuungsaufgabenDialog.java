/*
 * Passes the four ErteilteBetreuungsaufgabe fields to the detail dialog and links the record
 * through EAUF_CLBT_ID to a BetreuerBeziehung built from pParameter. pParameter must be a Long, or
 * the cast throws a ClassCastException.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import java.awt.Window;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.ErteilteBetreuungsaufgabe;

/** Eine erteilte Betreuungsaufgabe eines Betreuers: erfassen oder aendern (pParameter: ID der BetreuerBeziehung) */
public class BewohnerBetreuungsaufgabenDialog extends BeziehungsdetailDialog {

	public BewohnerBetreuungsaufgabenDialog(Window pOwner, BasicController pController, ResourceBundle pResources, BusinessObject pDatensatz,
			Object pParameter) throws Exception {
		super(pOwner, pController, pResources, pResources.getString("dialog.betreuungsaufgaben.titel"), pDatensatz, ErteilteBetreuungsaufgabe.class, ErteilteBetreuungsaufgabe.EAUF_CLBT_ID,
				new BetreuerBeziehung((Long) pParameter), ErteilteBetreuungsaufgabe.EAUF_BEAU_ID, ErteilteBetreuungsaufgabe.EAUF_GERICHT_ID, ErteilteBetreuungsaufgabe.EAUF_ERTEILT_VON, ErteilteBetreuungsaufgabe.EAUF_ERTEILT_BIS);
	}
}
