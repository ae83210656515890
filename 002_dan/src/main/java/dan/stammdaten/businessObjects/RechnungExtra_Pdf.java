/*
 * Gives the single archive object for extra invoice prints; the first getInstance call creates it
 * and, through the superclass, the folder archiv/rechnung_extra.
 */
package dan.stammdaten.businessObjects;

/** Der Archivordner der PDFs: Rechnungen als Extra-Ausdruck */
public final class RechnungExtra_Pdf extends RechnungPdfArchiv {

	private static RechnungExtra_Pdf sInstance;

	private RechnungExtra_Pdf() {
		super("rechnung_extra");
	}

	public static synchronized RechnungExtra_Pdf getInstance() {
		if (sInstance == null) {
			sInstance = new RechnungExtra_Pdf();
		}
		return sInstance;
	}
}
