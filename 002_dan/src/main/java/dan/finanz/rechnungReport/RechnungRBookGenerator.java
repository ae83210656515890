/*
 * Lays out an invoice as lines and tables from a RechnungRModel. It writes the sender line,
 * recipient address, title and header fields, and one line per resident from the header model.
 * Then, per BewohnerRModel row, it writes the position and information tables and subtotals,
 * followed by the total, the optional footer sub-models and finally the Mandant's bank details.
 * The DanRBookGenerator base calls writeBody with the area's x position and width. All output goes
 * through the base's writeLine and writeModel with the fonts iFont and iBold.
 */
package dan.finanz.rechnungReport;

import dan.application.Application;
import dan.project.reporter.core.builder.DanRGeneralSettings;
import dan.project.reporter.core.data.DanRDocumentData;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.page.DanRBookGenerator;
import dan.project.reporter.core.util.DanRReportDocument;
import dan.stammdaten.businessObjects.Bank;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.MandantAdresse;
import dan.stammdaten.businessObjects.Person;

import java.util.Objects;

/**
 * Der Aufbau der Rechnung (Vorlage fRECHNUNG_XML_FILENAME): Absender (Mandant mit Anschrift), Empfaenger, Nummer, Datum,
 * Zeitraum und Bewohner, je Bewohner die Positionen, Informationen und Zwischensummen, der Rechnungsbetrag, Zahlungsziel bzw.
 * Abbuchung, Bemerkung und die Bankverbindung des Mandanten.
 */
public class RechnungRBookGenerator extends DanRBookGenerator {

	public RechnungRBookGenerator(DanRReportDocument pDocument, DanRGeneralSettings pSettings) {
		super(pDocument, pSettings);
	}

	@Override
	protected void writeBody(double pX, double pWidth, DanRDocumentData pDocumentData) throws Exception {
		// The document's main model must be a RechnungRModel, otherwise the cast throws.
		RechnungRModel lRechnung = (RechnungRModel) getDocument().getMainModel();
		RechnungHeaderRModel lKopf = lRechnung.getRechnungHeaderRModel();
		Mandant lMandant = Application.getInstance().getDanConnection().getCurrentMandant();
		MandantAdresse lAdresse = lMandant.getAdressdaten();
		// The sender line is the current Mandant's name plus the address suffix from
		// RechnungHeaderRModel.getAnschrift; without address data only the name is written.
		writeLine(pX, pWidth, iFont, lMandant.getBezeichnung() + (lAdresse == null ? "" : RechnungHeaderRModel.getAnschrift(lAdresse)));
		writeLine(pX, pWidth, iFont, "");
		Person lEmpfaenger = lRechnung.getRechnung().getEmpfaenger();
		writeLine(pX, pWidth, iFont, lEmpfaenger.getNachnameVorname());
		// Objects.toString turns a missing street, postcode or place into an empty string. A
		// recipient without a postcode therefore gets a place line starting with a space.
		writeLine(pX, pWidth, iFont, Objects.toString(lEmpfaenger.getStrasse(), ""));
		writeLine(pX, pWidth, iFont, Objects.toString(lEmpfaenger.getPostleitzahl(), "") + " " + Objects.toString(lEmpfaenger.getOrt(), ""));
		writeLine(pX, pWidth, iFont, "");
		// Invoice-level header values are identical in every header row, so row 0 is read.
		writeLine(pX, pWidth, iBold, lKopf.getValueAt(0, "RECG.RECHNUNG_FUER") + " " + Objects.toString(lKopf.getValueAt(0, "RECG.RECG_NUMMER_SPECIAL"), ""));
		if (lKopf.getValueAt(0, "RECG.HINWEIS") != null) {
			writeLine(pX, pWidth, iBold, (String) lKopf.getValueAt(0, "RECG.HINWEIS"));
		}
		writeLine(pX, pWidth, iFont, "Rechnungsdatum: " + lKopf.getValueAt(0, "RECG.RECG_DATUM"));
		writeLine(pX, pWidth, iFont, "Abrechnungsmonat: " + lKopf.getValueAt(0, "RECG.ABRECHNUNGS_MONAT_F2") + ", Zeitraum: "
				+ lKopf.getValueAt(0, "RECG.RECG_GUELTIG_VON") + " bis " + lKopf.getValueAt(0, "RECG.RECG_GUELTIG_BIS"));
		// One line per header row, i.e. per resident; the insurance-number text is appended only
		// when the header model set it.
		for (int i = 0; i < lKopf.getRowCount(); i++) {
			Object lNummer = lKopf.getValueAt(i, "BEWO.VERSICH_NR_AZ_KOMPLETT");
			writeLine(pX, pWidth, iFont, "Bewohner: " + lKopf.getValueAt(i, "BEWO.PERS_TOSTRING") + ", geb. " + lKopf.getValueAt(i, "BEWO.PERS_GEBURTSDATUM")
					+ (lNummer == null ? "" : ", " + lNummer));
		}
		writeLine(pX, pWidth, iFont, "");

		BewohnerRModel lBewohner = lRechnung.getBewohnerRModel();
		for (int i = 0; i < lBewohner.getRowCount(); i++) {
			// A resident's name is printed as a heading only when there is more than one resident
			// row. On a single-resident invoice the header already names the resident.
			if (lBewohner.getRowCount() > 1) {
				writeLine(pX, pWidth, iBold, (String) lBewohner.getValueAt(i, "BEWO.PERS_TOSTRING"));
			}
			for (String lTeil : new String[] { "POSITIONEN_MODEL", "INFORMATIONEN_MODEL" }) {
				DanRModel lTabelle = (DanRModel) lBewohner.getValueAt(i, lTeil);
				// Empty sub-tables are skipped so that no bare table headers appear.
				if (lTabelle.getRowCount() > 0) {
					writeModel(lTabelle, pX, pWidth, pDocumentData, false);
				}
			}
			// Subtotals follow the enum order, HEIMKOSTEN then SONSTIGE; betrag leaves out any
			// that are null.
			for (RechnungZwischensummenTyp lTyp : RechnungZwischensummenTyp.values()) {
				betrag(pX, pWidth, "Zwischensumme " + lTyp.iText, lBewohner.getValueAt(i, "ZWISCHENSUMME_" + lTyp.name()));
			}
			if (lBewohner.getRowCount() > 1) {
				betrag(pX, pWidth, "Summe", lBewohner.getValueAt(i, "SUMME"));
			}
			writeLine(pX, pWidth, iFont, "");
		}
		writeLine(pX, pWidth, iBold, lRechnung.getValueAt(0, RechnungRModel.RECHNUNGSBETRAG_TEXT) + ": "
				+ lRechnung.getValueAt(0, RechnungRModel.RECG_GESAMT_SUMME_ABS) + " EUR");
		// Footer parts are written in this fixed order; a cell that holds no DanRModel, such as
		// null, is skipped.
		for (String lTeil : new String[] { "ZAHLUNGSZIEL_MODEL", "GUT_LASTSCHRIFT_MODEL", "RESTANSPRUCH_KURZZEIT", "BEMERKUNG_MODEL", "ORIGINAL_AN" }) {
			if (lRechnung.getValueAt(0, lTeil) instanceof DanRModel) {
				writeModel((DanRModel) lRechnung.getValueAt(0, lTeil), pX, pWidth, pDocumentData, true);
			}
		}
		// The bank line needs an IBAN. The account holder falls back to the Mandant name, and BIC
		// and bank name appear only when a bank object is read.
		if (lAdresse != null && lAdresse.getBankIban() != null) {
			Bank lBank = lAdresse.getBankverbindung() == null ? null : (Bank) lAdresse.getBankverbindung().readFallsSpalteNull();
			writeLine(pX, pWidth, iFont, "");
			writeLine(pX, pWidth, iFont, "Bankverbindung: " + Objects.toString(lAdresse.getKontoinhaber(), lMandant.getBezeichnung()) + ", IBAN "
					+ lAdresse.getBankIban() + (lBank == null ? "" : ", BIC " + lBank.getValue(Bank.BANK_BIC) + ", " + lBank.getValue(Bank.BANK_NAME)));
		}
	}

	/** Eine Zeile "Text: Betrag EUR", ohne Betrag keine */
	private void betrag(double pX, double pWidth, String pText, Object pBetrag) {
		// Null means the amount does not apply, so no line is written at all.
		if (pBetrag != null) {
			writeLine(pX, pWidth, iFont, pText + ": " + pBetrag + " EUR");
		}
	}
}
