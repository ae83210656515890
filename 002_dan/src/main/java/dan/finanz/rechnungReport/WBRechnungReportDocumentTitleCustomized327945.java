/*
 * Builds a short title: "ST" for a cancellation invoice or "R" otherwise, then the number, "_",
 * and the resident's surname, "_" and first name, with an empty first name for null. For example,
 * non-cancellation number 42 with resident Anna Huber gives "R42_Huber_Anna", and without a
 * resident the result is "R42_".
 */
package dan.finanz.rechnungReport;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.util.DanString;

/**
 * Kundenspezifische Dokumententitel.
 */
class WBRechnungReportDocumentTitleCustomized327945 implements WBRechnungReportDocumentTitle {

  @Override
  public String getTitle(RechnungRModel pRechModel, Person pEmpfaenger) {
    Rechnung lRechnung = pRechModel.getRechnung();
    StringBuilder lTitle = new StringBuilder();
    if (lRechnung.isStornoRechnung()) {
      lTitle.append("ST");
    } else {
      // fuer alle anderen Rechnungsarten
      lTitle.append("R");
    }
    lTitle.append(lRechnung.getNummer());

    lTitle.append("_");
    Bewohner lBewohnerNICHTSammelrechnung = lRechnung.getBewohnerNICHTSammelrechnung();
    if (lBewohnerNICHTSammelrechnung != null) {
      lTitle.append(lBewohnerNICHTSammelrechnung.getNachname());
      lTitle.append("_");
      lTitle.append(DanString.getEmptyStringForNull(lBewohnerNICHTSammelrechnung.getVorname()));
    }

    return lTitle.toString();
  }
}
