package dan.finanz.abrechnung.email;

import static dan.stammdaten.businessObjects.util.EMailEinstellungFeldTyp.VERSAND_MODUS.SMTP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dan.danReport.preview.DanRPreviewController;
import dan.finanz.FinanzTestDaten;
import dan.stammdaten.businessObjects.Anrede;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.EMailEinstellung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.util.EMailEinstellungFeldTyp;
import dan.util.DanDate;
import dan.util.KostentraegerArt;

/**
 * Rechnungen per E-Mail: fuer Empfaenger mit "Rechnung per Mail" geht das PDF ueber DanEmailUtil an den SMTP-Server der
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

		RechnungenPerMailVersendenThread.startSendRechnungen(new DanRPreviewController(ResourceBundle.getBundle("dan.resources.danReport")),
				new ArrayList<>(List.of(lRechnung)), null);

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
		assertTrue(lMail.contains("Erna_Mailversand_Januar2024.pdf"), lMail);
		assertNotNull(((Rechnung) BusinessObjectUtil.getBusinessObject(lRechnung.getId(), Rechnung.class)).getGedrucktAm());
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
