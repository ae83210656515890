/*
 * Button bar of the health-insurance register; Save marks the single detail record, not the detail
 * list.
 */
package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.dialog.BasicDialog;

/** Knopfleiste des Registers (BewohnerKrankenkassenPanel) */
public class KrankenkassenListener extends BeziehungenListener {

	public KrankenkassenListener(BewohnerKrankenkassenPanel pRegister, BasicDialog pDialog) {
		super(pRegister, pDialog, Speichern.DETAIL);
	}
}
