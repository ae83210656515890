/*
 * Tests for sending invoices by e-mail. The SMTP test fills the settings mask, sends a test mail
 * and then an invoice from the resident's invoice history. Both mails are read back from files in
 * /tmp/dan-mails, matched by a leading X-Rcpt-To header line. The MAPI test writes a script into a
 * temporary directory and checks how quotes, line breaks and attachments are written into it.
 */
package dan.finanz.abrechnung.email;

import static dan.stammdaten.businessObjects.util.EMailEinstellungFeldTyp.VERSAND_MODUS.SMTP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dan.danReport.preview.DanRPreviewController;
import dan.finanz.FinanzTestDaten;
import dan.finanz.abrechnung.dialogs.AbrechnungHistorieDialog;
import dan.gui.DanGuiEditElement;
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
import dan.util.email.DanEmailUtil;

/**
 * Rechnungen per E-Mail aus der Rechnungshistorie: fuer Empfaenger mit "Rechnung per Mail" geht das PDF ueber DanEmailUtil an den SMTP-Server der
 * Einstellungen aus der Maske "E-Mail-Einstellungen" (hier die Senke auf 127.0.0.1:2525), Betreff und Anschreiben mit gefuellten Platzhaltern;
 * der MAPI-Weg schreibt sein Skript.
 */
class RechnungenPerMailTest {

	/**
	 * Static so JUnit creates it once for the class; only mapiSkript uses it.
	 */
	@TempDir
	static Path sTemp;

	@BeforeAll
	static void verbinden() throws Exception {
		// Logs in through the mask helper first, so FinanzTestDaten.connect reuses that logged-in
		// connection.
		CareMasken.anmelden();
		FinanzTestDaten.connect();
	}

	private static void feld(Container pMaske, EMailEinstellungFeldTyp pTyp, Object pWert) {
		((DanGuiEditElement) CareMasken.finde(pMaske, pTyp.name())).setPreferredValue(pWert);
	}

	/** Die Mail an pAdresse in der Senke */
	private static MimeMessage mail(String pAdresse) {
		try {
			// Returns the first file whose content starts with the recipient header for pAdresse,
			// or null while none exists, so it can be polled with warte. ISO-8859-1 maps every
			// byte to one character, so any file can be decoded.
			for (File lEml : new File("/tmp/dan-mails").listFiles()) {
				if (new String(Files.readAllBytes(lEml.toPath()), StandardCharsets.ISO_8859_1).startsWith("X-Rcpt-To: " + pAdresse + "\r\n")) {
					return new MimeMessage(null, new FileInputStream(lEml));
				}
			}
			return null;
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
	}

	@Test
	void perSmtpMitDenEinstellungenDerMaske() throws Exception {
		// die Einstellungen in der Maske "E-Mail-Einstellungen": SMTP mit STARTTLS und Anmeldung an der Senke, das Kennwort verschluesselt
		String lAbsender = "heim" + System.nanoTime() + "@pflege.test";
		Container lMaske = CareMasken.oeffne("E-Mail-Einstellungen", EMailEinstellungController.class).getBasicPanel();
		CareMasken.im(() -> {
			feld(lMaske, EMailEinstellungFeldTyp.VERSAND_MODUS, SMTP);
			feld(lMaske, EMailEinstellungFeldTyp.SMTP_ADRESSE, "127.0.0.1");
			feld(lMaske, EMailEinstellungFeldTyp.SMTP_PORT, 2525L);
			feld(lMaske, EMailEinstellungFeldTyp.SMTP_STARTTLS, Boolean.TRUE);
			feld(lMaske, EMailEinstellungFeldTyp.SMTP_AUTH, DanEmailUtil.SmtpAuthMethod.PLAIN);
			feld(lMaske, EMailEinstellungFeldTyp.SMTP_BENUTZERNAME, "dan-test");
			feld(lMaske, EMailEinstellungFeldTyp.SMTP_KENNWORT, "dan-test");
			feld(lMaske, EMailEinstellungFeldTyp.SMTP_ABSENDER_FREI, lAbsender);
			feld(lMaske, EMailEinstellungFeldTyp.BETREFF, "Rechnung für «KlientVorname» «KlientName»");
			feld(lMaske, EMailEinstellungFeldTyp.ANSCHREIBEN, "«Anrede» «Name»,\nanbei Ihre Rechnung. Grüße");
			CareMasken.knopf(lMaske, "Speichern").doClick();
			// Queued for later so a dialog opened by the test mail does not block the event
			// dispatch thread here.
			CareMasken.klickeSpaeter(CareMasken.knopf(lMaske, "Testmail senden"));
			return null;
		});
		assertEquals("Testmail", CareMasken.warte(() -> mail(lAbsender)).getSubject());
		List<EMailEinstellung> lKennwort = EMailEinstellung.queryEinstellungen(FinanzTestDaten.connect(), FinanzTestDaten.connect().getCurrentMandant())
				.get(EMailEinstellungFeldTyp.SMTP_KENNWORT);
		// The stored password differs from the plain text that was typed in.
		assertNotEquals("dan-test", lKennwort.get(0).getValue(EMailEinstellung.EMEI_TEXT));

		Anrede lFrau = new Anrede();
		lFrau.setValue(Anrede.ANRE_BEZEICHNUNG, "Frau");
		FinanzTestDaten.save(lFrau);
		String lAdresse = "rechnung" + System.nanoTime() + "@pflege.test";
		Bewohner lBewohner = FinanzTestDaten.bewohner("Mailversand", 30000L);
		lBewohner.setValue("PERS_ANRE_ID", lFrau);
		lBewohner.setValue("PERS_EMAIL", lAdresse);
		lBewohner.setValue("PERS_RECHNUNG_PER_MAIL_KZ", Boolean.TRUE);
		FinanzTestDaten.save(lBewohner);
		// Invoice for March 2024 at 40.00 per day, i.e. 1200.00 for its one position.
		Rechnung lRechnung = FinanzTestDaten.rechnung(lBewohner, lBewohner, KostentraegerArt.createSelbstzahlerKostentraegerArt(), new DanDate(31, 3, 2024), "40.00",
				FinanzTestDaten.leistung("U01", "Unterkunft", FinanzTestDaten.sachkonto(8500)));

		// aus der Rechnungshistorie des Bewohners: Rechnung markieren, "Per E-Mail versenden" (die Rueckfrage beantwortet CareMasken mit Ja)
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
		// Polls until the reloaded invoice has a non-null printed date, which is the test's signal
		// that sending has finished.
		CareMasken.warte(() -> gedrucktAm(lRechnung));

		// Umlaute in Betreff, Text und Name des Anhangs (RFC 2047, UTF-8)
		MimeMessage lMail = mail(lAdresse);
		assertEquals(lAbsender, lMail.getFrom()[0].toString());
		assertEquals("Rechnung für Erna Mailversand", lMail.getSubject());
		MimeMultipart lTeile = (MimeMultipart) lMail.getContent();
		// The line break typed as \n arrives as CRLF in the text part.
		assertEquals("Frau Mailversand,\r\nanbei Ihre Rechnung. Grüße", lTeile.getBodyPart(0).getContent());
		assertEquals("Erna_Mailversand_März 2024.pdf", MimeUtility.decodeText(lTeile.getBodyPart(1).getFileName()));
		// Checks only the first bytes of the attachment for the PDF signature.
		assertTrue(new String(lTeile.getBodyPart(1).getInputStream().readNBytes(5), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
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
		// An empty settings map is enough to write the script.
		String lSkript = new RechnungenPerMailVersendenHandler(lEinstellungen).writeMapiSkript(sTemp.toString(), "a\"b@pflege.test", "Rechnung \"Januar\"",
				"Zeile 1\nZeile 2", List.of("/tmp/r.pdf"));

		// The returned path is the canonical path of send_mail.vbs in the given directory.
		assertEquals(sTemp.resolve("send_mail.vbs").toFile().getCanonicalPath(), lSkript);
		String lInhalt = Files.readString(Path.of(lSkript));
		// Quotes inside VBS string literals are doubled, and newlines in the body become <br>.
		assertTrue(lInhalt.contains("ToAddress = \"a\"\"b@pflege.test\""), lInhalt);
		assertTrue(lInhalt.contains("MessageSubject = \"Rechnung \"\"Januar\"\"\""), lInhalt);
		assertTrue(lInhalt.contains("MessageBody = \"Zeile 1<br>Zeile 2\""), lInhalt);
		assertTrue(lInhalt.contains("newMail.Attachments.Add \"/tmp/r.pdf\""), lInhalt);
		assertTrue(lInhalt.contains("newMail.Send"), lInhalt);
	}
}
