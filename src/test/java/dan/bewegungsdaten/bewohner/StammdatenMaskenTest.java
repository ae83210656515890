/*
 * Drives two master-data masks through the real GUI after logging in via MaskenTest and checks
 * what ends up in the database. The first test enters a health/care insurer, renames it, and adds
 * a special tariff in its dialog. It then opens the Bewohner mask and expects no messages. The
 * second test creates a service with its billing run and account, then adds a directory number
 * through the Sonderfälle mask. GUI actions run on the event thread through CareMasken.im, and
 * CareMasken.meldungen() is passed to the assertions so a failure shows the collected messages.
 */
package dan.bewegungsdaten.bewohner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import dan.application.Application;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.detaildata.BasicTablePanel;
import dan.database.QueryDefinition;
import dan.stammdaten.adressen.krankenpflegekasse.KrankenPflegeKasseController;
import dan.stammdaten.adressen.krankenpflegekasse.SondertarifHistorieController;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.DtaSondertarifHistorie;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Rechnungslauf;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.util.AngebrocheneZeitraumBehandlung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Leistung_Verzeichnisnummer;
import dan.stammdaten.businessObjects.util.SonderfaelleTyp;
import dan.stammdaten.leistung.dialogs.Sonderfaelle_VerzeichnisnummerController;
import dan.test.CareMasken;
import dan.util.Bundesland;
import dan.util.DanDate;
import dan.util.Einheit;

/** Die Stammdaten-Masken des Bereichs: Kranken-/Pflegekassen mit dem Dialog Sondertarif und die Sonderfaelle/Verzeichnisnummern einer Leistung (aus dem Menue) */
class StammdatenMaskenTest {

	@Test
	void kasseMitIkTarifFibuUndSchalterSpeichern() throws Exception {
		// Logs in; on its first call MaskenTest also sets the autostart of the admin group.
		MaskenTest.anmelden();
		// der Tarifbereich einer neuen Kasse kommt aus dem Bundesland des Mandanten
		Mandant lMandant = (Mandant) BusinessObjectUtil.getBusinessObject(Application.getInstance().getDanConnection(),
				Application.getInstance().getDanConnection().getCurrentMandant().getId(), Mandant.class);
		lMandant.setValue(Mandant.MAND_BUNDESLAND, Bundesland.NIEDERSACHSEN);
		CareMasken.speichere(lMandant);
		Application.getInstance().getDanConnection().getCurrentMandant().setValue(Mandant.MAND_BUNDESLAND, Bundesland.NIEDERSACHSEN);
		KrankenPflegeKasseController lController = MaskenTest.oeffne("Kranken-/Pflegekassen", KrankenPflegeKasseController.class);
		CareMasken.im(() -> {
			// newData starts an empty insurer record in the mask.
			lController.newData();
			return null;
		});
		java.awt.Container lPanel = lController.getBasicPanel();
		// Name, IK, tariff area and Fibu number are entered by field name. Fibu_Nr gets a Long,
		// the other fields get strings.
		MaskenTest.wert(lPanel, "PERS_NACHNAME", "BKK Testkasse");
		MaskenTest.wert(lPanel, "InstitutKz", "109876543");
		MaskenTest.wert(lPanel, "DTATarifBereich", "12");
		MaskenTest.wert(lPanel, "Fibu_Nr", Long.valueOf(4711));
		CareMasken.im(() -> {
			// The save button state is switched on before save(false) stores the new record.
			lController.setSaveButtonStatus(true);
			lController.save(false);
			return null;
		});
		QueryDefinition lQuery = new QueryDefinition(KrankenPflegeKasse.class);
		lQuery.setWhereClause("PERS_NACHNAME = ?", "BKK Testkasse");
		ArrayList<KrankenPflegeKasse> lKassen = lQuery.executeQuery();
		assertEquals(1, lKassen.size(), CareMasken.meldungen());
		assertEquals("109876543", lKassen.get(0).getInstitutionsKennzeichen());
		assertEquals("12", lKassen.get(0).getDTATarifbereich());
		assertEquals(Long.valueOf(4711), lKassen.get(0).getFibuKontoNr());
		// Abwesenheitsmeldungen drucken was never entered, yet the stored insurer has it set to
		// TRUE.
		assertEquals(Boolean.TRUE, lKassen.get(0).getAbwesenheitsMeldungenDrucken());

		// die gespeicherte Kasse aendern: sie behaelt ihren Personentyp
		MaskenTest.wert(lPanel, "PERS_NACHNAME", "BKK Testkasse Nord");
		CareMasken.im(() -> {
			lController.save(false);
			return null;
		});
		lQuery.setWhereClause("PERS_NACHNAME = ?", "BKK Testkasse Nord");
		assertEquals(1, lQuery.executeQuery().size(), CareMasken.meldungen());

		// Sondertarif: der Dialog der Kasse hat Neu, Speichern und Schliessen; danach gehoert die Werkzeugleiste wieder der Kasse
		CareMasken.klickeSpaeter(CareMasken.im(() -> CareMasken.knopfMitTooltip(lPanel, "Sondertarif")));
		JDialog lDialog = CareMasken.warte(() -> CareMasken.dialog("Sondertarif"));
		// These are the edit fields of the dialog's SondertarifHistorieController. After Neu they
		// are filled with tariff 12, valid from 01.01.2024.
		BasicPanel lFelder = CareMasken.felder(SondertarifHistorieController.class);
		MaskenTest.klicke(CareMasken.knopf(lDialog, "Neu"));
		CareMasken.im(() -> {
			lFelder.getBasicEditElement(DtaSondertarifHistorie.DTSH_TARIF).setPreferredValue("12");
			lFelder.getBasicEditElement(DtaSondertarifHistorie.DTSH_GUELTIG_VON).setPreferredValue(new DanDate(1, 1, 2024));
			return null;
		});
		MaskenTest.klicke(CareMasken.knopf(lDialog, "Speichern"));
		QueryDefinition lTarife = new QueryDefinition(DtaSondertarifHistorie.class);
		// Tariff rows link to the insurer through DTSH_PERSKOST_ID; exactly one must exist after
		// Speichern.
		lTarife.setWhereClause(DtaSondertarifHistorie.DTSH_PERSKOST_ID + " = ?", lKassen.get(0).getId());
		assertEquals(1, lTarife.executeQuery().size(), CareMasken.meldungen());
		// The first table cell shows tariff and start date as "12 vom 01.01.2024".
		assertEquals("12 vom 01.01.2024", CareMasken.im(() -> String.valueOf(CareMasken.suche(lDialog, JTable.class).getValueAt(0, 0))));
		MaskenTest.klicke(CareMasken.knopf(lDialog, "Schließen"));
		// After Schließen, the test waits until the dialog is gone and the application frame's
		// controller is the insurer's again.
		assertEquals(lController, CareMasken.warte(() -> lDialog.isShowing() ? null : Application.getInstance().getApplicationFrame().getController()));

		// die Maske Bewohner oeffnet, wenn es Kassen und keinen Bewohner gibt, ohne Meldung
		CareMasken.meldungen();
		MaskenTest.oeffne("Bewohner", BewohnerController.class);
		Thread.sleep(500);
		assertEquals("", CareMasken.meldungen());
	}

	@Test
	void verzeichnisnummerEinerLeistungMitErfassung() throws Exception {
		MaskenTest.anmelden();
		// Creates service H01 with every listed flag false, valid from 01.01.2024. Its billing run
		// and account 8400 are saved first so the service can refer to them.
		Leistung lLeistung = new Leistung();
		lLeistung.setValue("LEIS_NUMMER", "H01");
		lLeistung.setValue("LEIS_BEZEICHNUNG", "Hilfsmittel");
		lLeistung.setValue("LEIS_EINHEIT", Einheit.STUECK);
		for (String lKennzeichen : new String[] { "AUFNAHMEMONAT_KZ", "LEIS_ENTLASSMONAT_KZ", "TEXT_AENDERN_KZ", "LEIS_KOST_ZIM_KZ", "LEIS_KART_ZIM_KZ",
				"LEIS_AUTOBERECH_KZ" }) {
			lLeistung.setValue(lKennzeichen, Boolean.FALSE);
		}
		lLeistung.setValue("LEIS_GUELTIG_VON", new DanDate(1, 1, 2024));
		Rechnungslauf lLauf = new Rechnungslauf();
		lLauf.setValue(Rechnungslauf.RLAU_BEZEICHNUNG, "Monatslauf");
		Sachkonto lKonto = new Sachkonto();
		lKonto.setValue(Sachkonto.SAKO_NUMMER, Long.valueOf(8400));
		CareMasken.speichere(lLauf, lKonto);
		lLeistung.setValue("LEIS_RLAU_ID", lLauf);
		lLeistung.setValue("LEIS_SAKO_ID", lKonto);
		lLeistung.setValue("LEIS_ANGEBR_MONAT", AngebrocheneZeitraumBehandlung.SEPARAT_PLANEN);
		CareMasken.speichere(lLeistung);
		// aus dem Menue: die Leistung waehlt der Anwender (die einzige, OK)
		Sonderfaelle_VerzeichnisnummerController lController = MaskenTest.oeffne("Sonderfälle / Verzeichnisnummern",
				Sonderfaelle_VerzeichnisnummerController.class);
		// Opening the mask from the menu selects the only service, which becomes the mask's
		// filter.
		assertEquals(lLeistung, lController.getFilter());
		java.awt.Container lPanel = lController.getBasicPanel();
		// Button 0 is Neu; the new entry then sits in row 0 of the LEIS_VERZEICHNIS_NUMMERN table.
		MaskenTest.klicke(MaskenTest.knopf(lPanel, 0));
		CareMasken.im(() -> {
			JTable lTabelle = (JTable) CareMasken.finde(lPanel, "LEIS_VERZEICHNIS_NUMMERN");
			// Any running cell edit is stopped before the row object is changed directly.
			if (lTabelle.isEditing()) {
				lTabelle.getCellEditor().stopCellEditing();
			}
			Leistung_Verzeichnisnummer lNeu = (Leistung_Verzeichnisnummer) ((BasicTablePanel) javax.swing.SwingUtilities.getAncestorOfClass(BasicTablePanel.class,
					lTabelle)).getObjectForRow(0);
			lNeu.setVerzeichnisnummer("34.99.01.0001");
			lNeu.setTyp(SonderfaelleTyp.BEIHILFE);
			return null;
		});
		// Button 1 is Speichern. The history must then hold one entry with the number, type
		// Beihilfe, and ADMIN as the user who recorded it.
		MaskenTest.klicke(MaskenTest.knopf(lPanel, 1));
		ArrayList<Leistung_Verzeichnisnummer> lHistorie = Leistung_Verzeichnisnummer.queryHistorieKomplett(lLeistung);
		assertEquals(1, lHistorie.size(), CareMasken.meldungen());
		assertEquals("34.99.01.0001", lHistorie.get(0).getVerzeichnisnummer());
		assertEquals(SonderfaelleTyp.BEIHILFE, lHistorie.get(0).getTyp());
		assertEquals("ADMIN", lHistorie.get(0).getErfasstVon());
	}
}
