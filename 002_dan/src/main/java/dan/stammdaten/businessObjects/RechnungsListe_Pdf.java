/*
 * A lazily created single archive folder for invoice-list PDFs, named "rechnungsliste";
 * getInstance is synchronized, so concurrent first calls create only one instance.
 */
package dan.stammdaten.businessObjects;

/** Der Archivordner der PDFs: Rechnungslisten */
public final class RechnungsListe_Pdf extends RechnungPdfArchiv {

	private static RechnungsListe_Pdf sInstance;

	private RechnungsListe_Pdf() {
		super("rechnungsliste");
	}

	public static synchronized RechnungsListe_Pdf getInstance() {
		if (sInstance == null) {
			sInstance = new RechnungsListe_Pdf();
		}
		return sInstance;
	}
}
