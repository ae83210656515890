/*
 * Ties the Pflegekassen register and its dialog to BeziehungenListener, using the DETAIL save
 * mode.
 */
package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.dialog.BasicDialog;

/** Knopfleiste des Registers (BewohnerPflegekassenPanel) */
public class PflegekassenListener extends BeziehungenListener {

	public PflegekassenListener(BewohnerPflegekassenPanel pRegister, BasicDialog pDialog) {
		super(pRegister, pDialog, Speichern.DETAIL);
	}
}
