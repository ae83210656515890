/*
 * Button bar of the relatives register: the relationship listener with the given dialog, saving in
 * DETAILLISTE mode.
 */
package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.dialog.BasicDialog;

/** Knopfleiste des Registers (BewohnerAngehoerigePanel) */
public class AngehoerigeListener extends BeziehungenListener {

	public AngehoerigeListener(BewohnerAngehoerigePanel pRegister, BasicDialog pDialog) {
		super(pRegister, pDialog, Speichern.DETAILLISTE);
	}
}
