/*
 * Uses the recipient's getNachnameVorname as the title, returns null when there is no recipient,
 * and ignores the invoice model.
 */
package dan.finanz.rechnungReport;

import dan.stammdaten.businessObjects.Person;

/**
 * Default Dokumententitel.
 */
class WBRechnungReportDocumentTitleDefault implements WBRechnungReportDocumentTitle {

  @Override
  public String getTitle(RechnungRModel pRechModel, Person pEmpfaenger) {
    if (pEmpfaenger != null) {
      return pEmpfaenger.getNachnameVorname();
    }
    return null;
  }

}
