package dan.bewegungsdaten.bewohner.dialogs.externeDokumente;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.ExternesDokument;

/** Wofuer externe Dokumente abgelegt werden: Bewohner, Dokuart, und wer ein neu abgelegtes Dokument erhaelt. */
public interface ExterneDokumenteHandler
{
	BasicController getController();

	/**
	 * writeFileForUmzugImport stores files in this resident's document directory and fails if
	 * there is none.
	 */
	Bewohner getFilterBewohner();

	ExternesDokument.Dokuart getFilterDokuart();

	/** Ein Dokument wurde abgelegt und gespeichert */
	void addDocument(ExternesDokument pDokument);
}
