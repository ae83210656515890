/*
 * Dialog for creating or editing one power of attorney attached to a representative relation. The
 * generic relation detail dialog does all the work, given the record, its class and three fields.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import java.awt.Window;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.BetreuerVertreterBeziehung;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.VertreterVollmacht;

/** Eine Vollmacht eines Vertreters: erfassen oder aendern (pParameter: ID der BetreuerVertreterBeziehung) */
public class BewohnerVertreterVollmachtenDialog extends BeziehungsdetailDialog {

	public BewohnerVertreterVollmachtenDialog(Window pOwner, BasicController pController, ResourceBundle pResources, BusinessObject pDatensatz,
			Object pParameter) throws Exception {
		// pParameter must be a Long, otherwise the cast throws ClassCastException. The relation is
		// built from that id alone. The fields appear in the order power, granted from, granted
		// until.
		super(pOwner, pController, pResources, pResources.getString("dialog.vertreterVollmachten.titel"), pDatensatz, VertreterVollmacht.class, VertreterVollmacht.VEVO_CLBT_ID,
				new BetreuerVertreterBeziehung((Long) pParameter), VertreterVollmacht.VEVO_VOLLMACHT, VertreterVollmacht.VEVO_ERTEILT_VON, VertreterVollmacht.VEVO_ERTEILT_BIS);
	}
}
