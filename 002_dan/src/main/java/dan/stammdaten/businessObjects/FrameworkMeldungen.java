package dan.stammdaten.businessObjects;

import java.util.ResourceBundle;

/** Die Texte der Meldungen (DanMeldungskonstanten) */
public final class FrameworkMeldungen {

	private FrameworkMeldungen() {
	}

	/** Der Text der Meldung pNummer mit ihrer Nummer, z.B. "M00393: ..." */
	public static String getExceptionMessage(int pNummer) {
		// The number is padded to five digits, so 393 gives "M00393". Numbers of more than five
		// digits keep all their digits.
		String lSchluessel = String.format("M%05d", pNummer);
		// ResourceBundle.getString throws MissingResourceException if the bundle has no text for
		// the key.
		return lSchluessel + ": " + ResourceBundle.getBundle("dan.resources.meldungen").getString(lSchluessel);
	}
}
