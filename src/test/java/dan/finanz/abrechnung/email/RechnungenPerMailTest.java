package dan.finanz.abrechnung.email;

import static dan.stammdaten.businessObjects.util.EMailEinstellungFeldTyp.VERSAND_MODUS.SMTP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dan.controlling.AbstractController;
import dan.danReport.preview.DanRPreviewController;
import dan.finanz.FinanzTestDaten;
import dan.finanz.abrechnung.dialogs.AbrechnungHistorieDialog;
import dan.stammdaten.businessObjects.Anrede;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.EMailEinstellung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.util.EMailEinstellungFeldTyp;
import dan.test.CareMasken;
import dan.util.DanDate;
import dan.util.KostentraegerArt;

/**
 * Rechnungen per E-Mail aus der Rechnungshistorie: fuer Empfaenger mit "Rechnung per Mail" geht das PDF ueber DanEmailUtil an den SMTP-Server der
 * Einstellungen (hier die Senke auf 127.0.0.1:2525), Betreff und Anschreiben mit gefuellten Platzhaltern; der MAPI-Weg
 * schreibt sein Skript.
 */
class RechnungenPerMailTest {

	@TempDir
	static Path sTemp;

	@BeforeAll
	static void verbinden() throws Exception {
		FinanzTestDaten.connect();
	}

	private static void einstellung(EMailEinstellungFeldTyp pTyp, String pText, Long pZahl, Boolean pKennzeichen) throws Exception {
		EMailEinstellung lEinstellung = new EMailEinstellung();
		lEinstellung.setValue(EMailEinstellung.EMEI_TYP, pTyp);
		lEinstellung.setValue(EMailEinstellung.EMEI_TEXT, pText);
		lEinstellung.setValue(EMailEinstellung.EMEI_LONG, pZahl);
		lEinstellung.setValue(EMailEinstellung.EMEI_KZ, pKennzeichen);
		FinanzTestDaten.save(lEinstellung);
	}

	@Test
	void perSmtpMitPlatzhalternUndAlsGedrucktMarkiert() throws Exception {
		einstellung(EMailEinstellungFeldTyp.VERSAND_MODUS, null, SMTP.getDatabaseTag(), null);
		einstellung(EMailEinstellungFeldTyp.SMTP_ADRESSE, "127.0.0.1", null, null);
		einstellung(EMailEinstellungFeldTyp.SMTP_PORT, null, 2525L, null);
		einstellung(EMailEinstellungFeldTyp.SMTP_ABSENDER_FREI, "heim@pflege.test", null, null);
		einstellung(EMailEinstellungFeldTyp.BETREFF, "Rechnung für «KlientVorname» «KlientName»", null, null);
		einstellung(EMailEinstellungFeldTyp.ANSCHREIBEN, "«Anrede» «Name»,\nanbei Ihre Rechnung.", null, null);
		Anrede lFrau = new Anrede();
		lFrau.setValue(Anrede.ANRE_BEZEICHNUNG, "Frau");
		FinanzTestDaten.save(lFrau);
		String lAdresse = "rechnung" + System.nanoTime() + "@pflege.test";
		Bewohner lBewohner = FinanzTestDaten.bewohner("Mailversand", 30000L);
		lBewohner.setValue("PERS_ANRE_ID", lFrau);
		lBewohner.setValue("PERS_EMAIL", lAdresse);
		lBewohner.setValue("PERS_RECHNUNG_PER_MAIL_KZ", Boolean.TRUE);
		FinanzTestDaten.save(lBewohner);
		Rechnung lRechnung = FinanzTestDaten.rechnung(lBewohner, lBewohner, KostentraegerArt.createSelbstzahlerKostentraegerArt(), new DanDate(31, 1, 2024), "40.00",
				FinanzTestDaten.leistung("U01", "Unterkunft", FinanzTestDaten.sachkonto(8500)));

		// aus der Rechnungshistorie des Bewohners: Rechnung markieren, "Per E-Mail versenden", Rueckfrage mit Ja
		AbrechnungHistorieDialog lHistorie = new AbrechnungHistorieDialog(new DanRPreviewController(ResourceBundle.getBundle("dan.resources.danReport")) {
			@Override
			public BusinessObject getCurrentBusinessObject() {
				return lBewohner;
			}
		});
		CareMasken.im(() -> {
			lHistorie.updatePanelData();
			CareMasken.suche(lHistorie.getDialog(), JTable.class).setRowSelectionInterval(0, 0);
			CareMasken.klickeSpaeter(CareMasken.knopf(lHistorie.getDialog(), "Per E-Mail versenden"));
			return null;
		});
		CareMasken.klickeSpaeter(CareMasken.knopf(CareMasken.warte(() -> CareMasken.dialog("Rechnungen per E-Mail versenden")),
				AbstractController.YES_OPTION));
		CareMasken.warte(() -> gedrucktAm(lRechnung));

		String lMail = null;
		for (File lEml : new File("/tmp/dan-mails").listFiles()) {
			String lInhalt = new String(Files.readAllBytes(lEml.toPath()), StandardCharsets.UTF_8);
			if (lInhalt.contains(lAdresse)) {
				lMail = lInhalt;
			}
		}
		assertNotNull(lMail, "keine Mail an " + lAdresse);
		assertTrue(lMail.contains("From: heim@pflege.test") || lMail.contains("<heim@pflege.test>"), lMail);
		assertTrue(lMail.contains("Rechnung f") && lMail.contains("Erna Mailversand"), lMail);
		assertTrue(lMail.contains("Frau Mailversand"), lMail);
		assertTrue(lMail.contains("filename=\"Erna_Mailversand_Januar 2024.pdf\""), lMail);
	}

	private static Object gedrucktAm(Rechnung pRechnung) {
		try {
			return ((Rechnung) BusinessObjectUtil.getBusinessObject(pRechnung.getId(), Rechnung.class)).getGedrucktAm();
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
	}

	@Test
	void mapiSkript() throws Exception {
		Map<EMailEinstellungFeldTyp, List<EMailEinstellung>> lEinstellungen = new HashMap<>();
		String lSkript = new RechnungenPerMailVersendenHandler(lEinstellungen).writeMapiSkript(sTemp.toString(), "a\"b@pflege.test", "Rechnung \"Januar\"",
				"Zeile 1\nZeile 2", List.of("/tmp/r.pdf"));

		assertEquals(sTemp.resolve("send_mail.vbs").toFile().getCanonicalPath(), lSkript);
		String lInhalt = Files.readString(Path.of(lSkript));
		assertTrue(lInhalt.contains("ToAddress = \"a\"\"b@pflege.test\""), lInhalt);
		assertTrue(lInhalt.contains("MessageSubject = \"Rechnung \"\"Januar\"\"\""), lInhalt);
		assertTrue(lInhalt.contains("MessageBody = \"Zeile 1<br>Zeile 2\""), lInhalt);
		assertTrue(lInhalt.contains("newMail.Attachments.Add \"/tmp/r.pdf\""), lInhalt);
		assertTrue(lInhalt.contains("newMail.Send"), lInhalt);
	}
}
