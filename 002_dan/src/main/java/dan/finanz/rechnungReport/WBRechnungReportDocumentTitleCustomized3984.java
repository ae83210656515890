/*
 * Uses RechnungReport2.buildDocTitle for the invoice. PrintRechnungenThread falls back to this
 * title for direct PDF output when neither custom ID is active.
 */
package dan.finanz.rechnungReport;

import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;

/**
 * Kundenspezifische Dokumententitel.
 */
class WBRechnungReportDocumentTitleCustomized3984 implements WBRechnungReportDocumentTitle {

  @Override
  public String getTitle(RechnungRModel pRechModel, Person pEmpfaenger) {
    Rechnung lRechnung = pRechModel.getRechnung();
    StringBuilder lTitle = RechnungReport2.buildDocTitle(lRechnung);
    return lTitle.toString();
  }
}
