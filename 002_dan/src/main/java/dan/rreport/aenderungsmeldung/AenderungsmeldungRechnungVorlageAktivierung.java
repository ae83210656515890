package dan.rreport.aenderungsmeldung;

import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.finanz.rechnungReport.RechnungRModel;
import dan.stammdaten.businessObjects.RechnungsPosition;

/**
 * Schaltet in der Vorlage eines Dokuments die Aenderungsmeldung ein (Konstante AENDERUNGSMELDUNG): bei einer Rechnung, wenn
 * eine ihrer Positionen einen Veraenderungsgrund hat (z.B. Abwesenheit, Entlassung).
 */
public class AenderungsmeldungRechnungVorlageAktivierung {

	public static final String KONSTANTE = "AENDERUNGSMELDUNG";

	public enum TYPE {
		RECHNUNG
	}

	public static void activate(TYPE pTyp, DanRReportDocumentClassicDefault pDokument) {
		boolean lAenderung = false;
		// Any other document, or another main model, gets the constant as false. The template can
		// therefore always test it.
		if (pTyp == TYPE.RECHNUNG && pDokument.getMainModel() instanceof RechnungRModel) {
			for (RechnungsPosition lPosition : ((RechnungRModel) pDokument.getMainModel()).getRechnung().getRechnungsPositionen()) {
				// |= goes through every position; one changed position is enough.
				lAenderung |= lPosition.getVeraenderungsgrund() != null;
			}
		}
		pDokument.addConstance(KONSTANTE, lAenderung);
	}
}
