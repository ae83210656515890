/*
 * Button bar of the guardians register, without a dialog, saving in DETAILLISTE mode.
 */
package dan.bewegungsdaten.bewohner;

/** Knopfleiste des Registers (BewohnerBetreuerPanel) */
public class BetreuerListener extends BeziehungenListener {

	public BetreuerListener(BewohnerBetreuerPanel pRegister) {
		super(pRegister, null, Speichern.DETAILLISTE);
	}
}
