/*
 * Binds the register to BeziehungenListener without a dialog, using the VORGEMERKT save mode.
 */
package dan.bewegungsdaten.bewohner;

/** Knopfleiste des Registers (BewohnerSonstigeAdressenPanel) */
public class SonstigeAdressenListener extends BeziehungenListener {

	public SonstigeAdressenListener(BewohnerSonstigeAdressenPanel pRegister) {
		super(pRegister, null, Speichern.VORGEMERKT);
	}
}
