/*
 * Builds a file title from fixed parts, each followed by "_": "ST_" for a cancellation invoice or
 * "RE_" otherwise, then the invoice number through DanString.konstantString with '0' and 15. After
 * that come the resident's ZippZappId through konstantString with '0' and 11, the word "Rechnung",
 * and the resident's surname, first name and birth date without separators. The invoice id ends
 * the title. The resident parts are skipped when there is no resident, and the ZippZappId, first
 * name and birth date are each skipped when null. The recipient argument is not read.
 */
package dan.finanz.rechnungReport;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.util.DanDate;
import dan.util.DanString;

/**
 * Kundenspezifische Dokumententitel.
 */
class WBRechnungReportDocumentTitleCustomized172189 implements WBRechnungReportDocumentTitle {

  @Override
  public String getTitle(RechnungRModel pRechModel, Person pEmpfaenger) {
    Rechnung lRechnung = pRechModel.getRechnung();
    StringBuilder lTitle = new StringBuilder();
    if (lRechnung.isStornoRechnung()) {
      // Stornorechungen
      lTitle.append("ST_");
    } else {
      // restliche Rechnungen
      lTitle.append("RE_");
    }
    lTitle.append(DanString.konstantString(lRechnung.getNummer().toString(), '0', 15, true));
    lTitle.append("_");

    Bewohner lBewohnerNICHTSammelrechnung = lRechnung.getBewohnerNICHTSammelrechnung();
    // Without a resident, neither the id part nor the name parts are written, so the title goes
    // straight from the number to "Rechnung_" and then the id.
    if (lBewohnerNICHTSammelrechnung != null) {
      Long lZippZappId = lBewohnerNICHTSammelrechnung.getZippZappId(); 
      if (lZippZappId != null) {
        lTitle.append(DanString.konstantString(lZippZappId.toString(), '0', 11, true));
        lTitle.append("_");
      }
    }

    lTitle.append("Rechnung_");
    if (lBewohnerNICHTSammelrechnung != null) {
      lTitle.append(lBewohnerNICHTSammelrechnung.getNachname());
      lTitle.append("_");
      String lVorname = lBewohnerNICHTSammelrechnung.getVorname();
      if (lVorname != null) {
        lTitle.append(lVorname);
        lTitle.append("_");
      }
      DanDate lGeburtsdatum = lBewohnerNICHTSammelrechnung.getGeburtsdatum();
      if (lGeburtsdatum != null) {
        lTitle.append(lGeburtsdatum.toDateNonDelimiterString());
        lTitle.append("_");
      }
    }

    // The id is the only part without a trailing "_".
    lTitle.append(lRechnung.getId().toString());
    return lTitle.toString();
  }
}
