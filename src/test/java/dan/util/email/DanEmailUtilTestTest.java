/*
 * Sends mails through DanEmailUtil.sendMail, sendMailAlternative and the switch-driven
 * sendMailCustomId, then reads back what the local SMTP sink stored in MAILS and checks envelope
 * recipients, headers, body and attachment. Each test puts a random UUID into its subject so
 * findMail can pick its own .eml among files left by earlier runs. mitEinstellungen points the
 * system property for the settings file at a temporary file around one block, reloads
 * SystemPropertiesHandler, and restores both afterwards. The form test starts
 * DanEmailUtilTest.main, finds its widgets by walking the Swing tree with collect, fills them on
 * the event thread and clicks Senden.
 */
package dan.util.email;

import static org.junit.jupiter.api.Assertions.*;

import dan.controlling.systemproperties.SystemPropertiesHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * DanEmailUtil against the SMTP sink on 127.0.0.1:2525 (.ci/smtp_sink.py: STARTTLS, AUTH PLAIN/LOGIN for dan-test/dan-test
 * after STARTTLS; every mail lands as .eml in /tmp/dan-mails), and the test form DanEmailUtilTest (needs a display, e.g. DISPLAY=:99).
 */
class DanEmailUtilTestTest
{
  private static final String HOST = "127.0.0.1";
  private static final int PORT = 2525;
  /**
   * Directory the sink writes every received mail into; findMail only reads it and never deletes
   * files, so subjects must be unique per run.
   */
  private static final File MAILS = new File("/tmp/dan-mails");

  /**
   * Polls MAILS up to 100 times, 100 ms apart (about 10 s), and returns the first .eml whose text
   * contains pTitel. Files are decoded as ISO-8859-1, which maps every byte to one char, so any
   * byte sequence can be read and searched without a decoding error.
   */
  private static String findMail(String pTitel) throws Exception
  {
    for (int i = 0; i < 100; i++)
    {
      File[] lFiles = MAILS.listFiles((pDir, pName) -> pName.endsWith(".eml"));
      // listFiles returns null while the directory does not exist yet or cannot be read; the loop
      // then just waits and tries again.
      if (lFiles != null)
        for (File lFile : lFiles)
        {
          String lMail = new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.ISO_8859_1);
          if (lMail.contains(pTitel))
            return lMail;
        }
      Thread.sleep(100);
    }
    // fail always throws; its generic return type only lets the call stand as the String result.
    return fail("no mail with subject " + pTitel + " in " + MAILS);
  }

  /**
   * One fixed attachment shared by the tests; the assertions in sendMailCommonsNetMitAnhang and
   * sendMailAlternativeJavaMailMitAnhang compare against the same literal, so both must change
   * together.
   */
  private static DanEmailAttachment anhang()
  {
    return new DanEmailAttachment("bericht.pdf", "%PDF-1.4 Pflegebericht".getBytes(StandardCharsets.ISO_8859_1));
  }

  @Test
  void sendMailCommonsNetMitAnhang() throws Exception
  {
    String lTitel = "commons-" + UUID.randomUUID();
    // The To argument holds two addresses separated by ';' and the next argument a third one; the
    // checks below show where each of them ends up.
    DanEmailUtil.sendMail(false, "heim@pflege.test", "anna@pflege.test;bert@pflege.test", "chef@pflege.test", lTitel, "Anbei der Bericht.",
        HOST, PORT, null, null, DanEmailUtil.SmtpAuthMethod.PLAIN, anhang());
    String lMail = findMail(lTitel);
    // The stored mail begins with an X-Rcpt-To line listing the envelope recipients: both To
    // entries plus the third address, comma-separated in that order.
    assertTrue(lMail.startsWith("X-Rcpt-To: anna@pflege.test,bert@pflege.test,chef@pflege.test"), lMail);
    // The second entry of the ';' list is written into a Cc header.
    assertTrue(lMail.contains("Cc: bert@pflege.test"), lMail);
    // The third address may reach the envelope only: it must neither end the header block nor
    // appear under a Bcc header.
    assertFalse(lMail.contains("chef@pflege.test\r\n\r\n") || lMail.contains("Bcc:"), lMail);
    // The Message-ID must carry the domain of the sender address.
    assertTrue(lMail.contains("@pflege.test>"), "Message-ID from the sender's domain: " + lMail);
    assertTrue(lMail.contains("Anbei der Bericht."), lMail);
    assertTrue(lMail.contains("Content-Type: application/pdf; name=\"bericht.pdf\""), lMail);
    // The 22 attachment bytes encode to 32 base64 characters, short enough to sit on one line, so
    // a plain contains finds them without regard to line wrapping.
    assertTrue(lMail.contains(java.util.Base64.getEncoder().encodeToString("%PDF-1.4 Pflegebericht".getBytes(StandardCharsets.ISO_8859_1))), lMail);
  }

  @Test
  void starttlsMitAnmeldungUndGmail() throws Exception
  {
    // STARTTLS (the default of the short form) without login
    String lTitel = "tls-" + UUID.randomUUID();
    DanEmailUtil.sendMail("heim@pflege.test", "anna@pflege.test", null, lTitel, "x", HOST, PORT, null, null, DanEmailUtil.SmtpAuthMethod.PLAIN);
    // The line break right after the single address shows that the null Cc added no envelope
    // recipient.
    assertTrue(findMail(lTitel).startsWith("X-Rcpt-To: anna@pflege.test\r\n"));

    // STARTTLS with AUTH PLAIN and LOGIN; a wrong password is refused
    for (DanEmailUtil.SmtpAuthMethod lMethode : new DanEmailUtil.SmtpAuthMethod[] { DanEmailUtil.SmtpAuthMethod.PLAIN, DanEmailUtil.SmtpAuthMethod.LOGIN })
    {
      // A fresh subject per auth method keeps the PLAIN and LOGIN mails apart in findMail.
      String lMitAnmeldung = "auth-" + lMethode.name() + "-" + UUID.randomUUID();
      DanEmailUtil.sendMail(true, "heim@pflege.test", "anna@pflege.test", null, lMitAnmeldung, "Anbei.", HOST, PORT, "dan-test", "dan-test", lMethode, anhang());
      assertTrue(findMail(lMitAnmeldung).contains("Anbei."));
    }
    Exception lFalsch = assertThrows(Exception.class, () -> DanEmailUtil.sendMail(true, "heim@pflege.test", "anna@pflege.test", null, "falsch", "x",
        HOST, PORT, "dan-test", "falsch", DanEmailUtil.SmtpAuthMethod.PLAIN));
    // The message text is compared exactly, so changing the wording in DanEmailUtil breaks this
    // test.
    assertEquals("SMTP server login failed.", lFalsch.getMessage());

    Exception lEx = assertThrows(Exception.class, () -> DanEmailUtil.sendMail(false, "heim@pflege.test", "anna@pflege.test", null, "gmail", "x",
        "smtp.gmail.com", 587, "u", "p", DanEmailUtil.SmtpAuthMethod.LOGIN));
    // Only the beginning of the message is checked, so text after that prefix may change freely.
    assertTrue(lEx.getMessage().startsWith("Gmail wird noch nicht unterstuetzt"));
  }

  @Test
  void ohneAngenommenenEmpfaengerMeldetEinenFehler()
  {
    // An empty To and a null Cc give the server no recipient; the failure then surfaces at the
    // data step, with this exact message.
    Exception lEx = assertThrows(Exception.class, () -> DanEmailUtil.sendMail(false, "heim@pflege.test", "", null, "leer", "x", HOST, PORT, null, null,
        DanEmailUtil.SmtpAuthMethod.PLAIN));
    assertEquals("SMTP server refused the message data.", lEx.getMessage());
  }

  @Test
  void sendMailAlternativeJavaMailMitAnhang() throws Exception
  {
    String lTitel = "javamail-" + UUID.randomUUID();
    // Empty strings as user and password and null as auth method; the mail still has to arrive.
    DanEmailUtil.sendMailAlternative(true, "heim@pflege.test", "anna@pflege.test", "chef@pflege.test", lTitel, "Anbei der Bericht.",
        HOST, PORT, "", "", null, anhang());
    String lMail = findMail(lTitel);
    // With this method the address passed after To also appears in the envelope, right after the
    // To address.
    assertTrue(lMail.startsWith("X-Rcpt-To: anna@pflege.test,chef@pflege.test"), lMail);
    assertTrue(lMail.contains("JavaMail"), lMail);
    assertTrue(lMail.contains("Content-Type: multipart/mixed"), lMail);
    // (?s) lets . match line breaks so the whole multi-line mail can match; the filename pattern
    // accepts other characters around bericht before .pdf.
    assertTrue(lMail.matches("(?s).*Content-Disposition: attachment; filename=\"[^\"]*bericht[^\"]*\\.pdf\".*"), lMail);
    // Unlike the sendMail case, the attachment text is found unencoded in the stored mail.
    assertTrue(lMail.contains("%PDF-1.4 Pflegebericht"), lMail);
  }

  @Test
  void sendMailCustomIdWaehltDenWegNachDemSchalter() throws Exception
  {
    // the switch customid.340142 is read from the settings file by the handler the active program asks
    for (boolean lSchalter : new boolean[] { true, false })
      mitEinstellungen("customid.340142=" + lSchalter + "\n", () -> {
        // The switch value is part of the subject so the mails of the two runs cannot be mixed up.
        String lTitel = "customid-" + lSchalter + "-" + UUID.randomUUID();
        DanEmailUtil.sendMailCustomId(false, "heim@pflege.test", "anna@pflege.test", null, lTitel, "x", HOST, PORT, "", "",
            DanEmailUtil.SmtpAuthMethod.PLAIN, anhang());
        // With the switch true the mail carries the JavaMail marker seen in sendMailAlternative;
        // with false it must not.
        assertEquals(lSchalter, findMail(lTitel).contains("JavaMail"), "switch 340142=" + lSchalter);
      });
  }

  /**
   * Like Runnable, but run may throw checked exceptions, so blocks passed to mitEinstellungen can
   * call findMail directly.
   */
  interface Ablauf
  {
    void run() throws Exception;
  }

  /** Runs pAblauf with a settings file (dan.properties) of content pInhalt. */
  private static void mitEinstellungen(String pInhalt, Ablauf pAblauf) throws Exception
  {
    // The previous value is kept so the finally block can put it back for later tests.
    String lVorher = System.getProperty(SystemPropertiesHandler.PROPERTY_FILE);
    File lSettings = File.createTempFile("dan-email-", ".properties");
    try
    {
      Files.write(lSettings.toPath(), pInhalt.getBytes(StandardCharsets.ISO_8859_1));
      // Setting the property alone changes nothing for the handler; reload makes it read the new
      // file before pAblauf runs.
      System.setProperty(SystemPropertiesHandler.PROPERTY_FILE, lSettings.getAbsolutePath());
      SystemPropertiesHandler.reload();
      pAblauf.run();
    }
    finally
    {
      // System.setProperty rejects a null value, so a property that was not set before is cleared
      // instead.
      if (lVorher == null)
        System.clearProperty(SystemPropertiesHandler.PROPERTY_FILE);
      else
        System.setProperty(SystemPropertiesHandler.PROPERTY_FILE, lVorher);
      // A second reload after restoring, so later tests see the earlier settings again.
      SystemPropertiesHandler.reload();
      lSettings.delete();
    }
  }

  @Test
  void formularSendetWasEingetipptWurde() throws Exception
  {
    // The frame is then looked up among all open frames by title and visibility; if several match,
    // the last one found is used.
    DanEmailUtilTest.main(new String[0]);
    Frame lFrame = null;
    for (Frame lF : Frame.getFrames())
      if ("DanEmailUtil Test".equals(lF.getTitle()) && lF.isVisible())
        lFrame = lF;
    assertNotNull(lFrame);
    ArrayList<Component> lComponents = new ArrayList<>();
    collect(lFrame, lComponents);
    ArrayList<JTextField> lFields = new ArrayList<>();
    JRadioButton lJavaxMail = null;
    JButton lSenden = null;
    for (Component lComponent : lComponents)
    {
      // Text fields inside a JComboBox (its editor) are skipped, so only the form's own fields
      // count towards the nine checked below.
      if (lComponent instanceof JTextField && !(SwingUtilities.getAncestorOfClass(javax.swing.JComboBox.class, lComponent) != null))
        lFields.add((JTextField)lComponent);
      if (lComponent instanceof JRadioButton && "Javax Mail".equals(((JRadioButton)lComponent).getText()))
        lJavaxMail = (JRadioButton)lComponent;
      if (lComponent instanceof JButton && "Senden".equals(((JButton)lComponent).getText()))
        lSenden = (JButton)lComponent;
    }
    assertEquals(9, lFields.size());
    String lTitel = "formular-" + UUID.randomUUID();
    // The values fill lFields by position, in the depth-first order collect produced, so
    // reordering the form's fields changes which value goes where.
    String[] lEingaben = { HOST, String.valueOf(PORT), "", "", "pflege@heim.test", "arzt@praxis.test", "bcc@praxis.test", lTitel, "Termin bestätigt" };
    final JRadioButton lRadio = lJavaxMail;
    final JButton lButton = lSenden;
    // invokeAndWait makes sure all texts and the radio button are set on the event thread before
    // the click is queued.
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < lEingaben.length; i++)
        lFields.get(i).setText(lEingaben[i]);
      lRadio.setSelected(true);
    });
    // invokeLater keeps the test thread free while the click runs; the result is then picked up by
    // polling in findMail.
    SwingUtilities.invokeLater(lButton::doClick);

    String lMail = findMail(lTitel);
    assertTrue(lMail.startsWith("X-Rcpt-To: arzt@praxis.test,bcc@praxis.test\r\n"), "the form passes the BCC: " + lMail);
    assertTrue(lMail.contains("From: \"pflege@heim.test\" <pflege@heim.test>"), lMail);
    // Quoted-printable of the UTF-8 bytes for the umlaut is =C3=A4, so this proves the text was
    // sent as UTF-8.
    assertTrue(lMail.contains("Termin best=C3=A4tigt"), "UTF-8 text: " + lMail);

    // the form confirms with a dialog; close it and the form
    JDialog lDialog = null;
    // Polls up to 50 times, 100 ms apart, for any visible JDialog; the title check below confirms
    // it is the expected one.
    for (int i = 0; i < 50 && lDialog == null; i++)
    {
      for (Window lWindow : Window.getWindows())
        if (lWindow instanceof JDialog && lWindow.isVisible())
          lDialog = (JDialog)lWindow;
      Thread.sleep(100);
    }
    assertNotNull(lDialog);
    assertEquals("Nachricht gesendet", lDialog.getTitle());
    final JDialog lZu = lDialog;
    final Frame lFrameZu = lFrame;
    // Both windows are disposed on the event thread so they do not stay open for later tests.
    SwingUtilities.invokeAndWait(() -> {
      lZu.dispose();
      lFrameZu.dispose();
    });
  }

  /**
   * Depth-first, pre-order: each component is added before its children, which fixes the order of
   * the text fields used above.
   */
  private static void collect(Container pContainer, ArrayList<Component> pComponents)
  {
    for (Component lComponent : pContainer.getComponents())
    {
      pComponents.add(lComponent);
      if (lComponent instanceof Container)
        collect((Container)lComponent, pComponents);
    }
  }
}
