/*
 * Connects the Rentenstellen register and its dialog to BeziehungenListener with the DETAIL save
 * mode.
 */
package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.dialog.BasicDialog;

/** Knopfleiste des Registers (BewohnerRentenstellenPanel) */
public class RentenstellenListener extends BeziehungenListener {

	public RentenstellenListener(BewohnerRentenstellenPanel pRegister, BasicDialog pDialog) {
		super(pRegister, pDialog, Speichern.DETAIL);
	}
}
