package dan.finanz.rechnungReport;

import dan.stammdaten.businessObjects.Person;

/** Titel eines Rechnungsdokuments; beim Druck direkt als PDF ist er der Dateiname */
interface WBRechnungReportDocumentTitle
{
	/**
	 * The title depends on both the invoice model and the recipient it is printed for.
	 */
	String getTitle(RechnungRModel pRechModel, Person pEmpfaenger);
}
