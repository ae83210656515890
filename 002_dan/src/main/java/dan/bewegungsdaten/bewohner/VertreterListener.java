/*
 * Binds the Vertreter register and its dialog to BeziehungenListener, using the DETAIL save mode.
 */
package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.dialog.BasicDialog;

/** Knopfleiste des Registers (BewohnerVertreterPanel) */
public class VertreterListener extends BeziehungenListener {

	public VertreterListener(BewohnerVertreterPanel pRegister, BasicDialog pDialog) {
		super(pRegister, pDialog, Speichern.DETAIL);
	}
}
