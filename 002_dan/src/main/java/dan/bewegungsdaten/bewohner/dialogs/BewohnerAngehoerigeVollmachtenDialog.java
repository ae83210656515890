/*
 * Passes the Vollmacht fields to the detail dialog and links the record through VOLL_CLAN_ID to an
 * AngehoerigenBeziehung built from pParameter. pParameter must be a Long, or the cast fails.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import java.awt.Window;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Vollmacht;

/** Eine Vollmacht eines Angehoerigen: erfassen oder aendern (pParameter: ID der AngehoerigenBeziehung) */
public class BewohnerAngehoerigeVollmachtenDialog extends BeziehungsdetailDialog {

	public BewohnerAngehoerigeVollmachtenDialog(Window pOwner, BasicController pController, ResourceBundle pResources, BusinessObject pDatensatz,
			Object pParameter) throws Exception {
		super(pOwner, pController, pResources, pResources.getString("dialog.angehoerigeVollmachten.titel"), pDatensatz, Vollmacht.class, Vollmacht.VOLL_CLAN_ID,
				new AngehoerigenBeziehung((Long) pParameter), Vollmacht.VOLL_BEZEICHNUNG, Vollmacht.VOLL_ERTEILT_AM, Vollmacht.VOLL_GUELTIG_BIS);
	}
}
