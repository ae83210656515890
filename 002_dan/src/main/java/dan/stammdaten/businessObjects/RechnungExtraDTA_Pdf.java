package dan.stammdaten.businessObjects;

/** Der Archivordner der PDFs: Rechnungen als Extra-Ausdruck mit DTA-Daten */
public final class RechnungExtraDTA_Pdf extends RechnungPdfArchiv {

	private static RechnungExtraDTA_Pdf sInstance;

	private RechnungExtraDTA_Pdf() {
		super("rechnung_extra_dta");
	}

	/**
	 * Synchronized, so there is only one instance. If creating the directory fails, the next call
	 * retries.
	 */
	public static synchronized RechnungExtraDTA_Pdf getInstance() {
		if (sInstance == null) {
			sInstance = new RechnungExtraDTA_Pdf();
		}
		return sInstance;
	}
}
