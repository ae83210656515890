/*
 * Sends email in two ways, or opens the desktop mail program with mailto links. The first way is a
 * hand-built SMTP dialog over Apache Commons Net, which writes the MIME body and Base64 attachment
 * parts itself. The second builds a JavaMail session and message and hands them to Transport.
 * sendMailCustomId picks between the two from a flag of the active program's custom-id handler.
 * doMailTo runs off the calling thread on two nested single-thread executors and reports failures
 * to a caller-supplied handler. The nested enum maps each selectable SMTP authentication method to
 * a numeric tag and a German explanation.
 */
package dan.util.email;

import dan.database.DanPersistentEnum;
import dan.gui.DanTempDir;
import dan.shared.DanProgram;
import dan.util.DanUtil;
import dan.util.logging.DanLogger;
import dan.util.thread.DanSwingInvoker;

import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.smtp.AuthenticatingSMTPClient;
import org.apache.commons.net.smtp.SMTPReply;
import org.apache.commons.net.smtp.SimpleSMTPHeader;
import org.apache.commons.net.util.Base64;
import org.apache.commons.net.util.TrustManagerUtils;

public class DanEmailUtil
{
   /**
    * Each constant pairs a Commons Net AUTH_METHOD with a fixed numeric tag (1 to 4) and an
    * explanation text; getInterimId and getDatabaseTag both return that same tag.
    */
   public static enum SmtpAuthMethod implements DanPersistentEnum<SmtpAuthMethod>
   {
      PLAIN(AuthenticatingSMTPClient.AUTH_METHOD.PLAIN, 1L, "sendet das Kennwort unverschlüsselt, unsicher"),
      CRAM_MD5(AuthenticatingSMTPClient.AUTH_METHOD.CRAM_MD5, 2L, "sendet kein Kennwort, sicher"),
      LOGIN(AuthenticatingSMTPClient.AUTH_METHOD.LOGIN, 3L, "sendet das Kennwort unverschlüsselt, unsicher"),
      XOAUTH(AuthenticatingSMTPClient.AUTH_METHOD.XOAUTH, 4L, "nutzt ein Open Authorization Protokoll");

      private final AuthenticatingSMTPClient.AUTH_METHOD iMethod;
      private final Long iDatabaseTag;
      private final String iErklaerung;

      SmtpAuthMethod(AuthenticatingSMTPClient.AUTH_METHOD pMethod, long pDatabaseTag, String pErklaerung)
      {
         iMethod = pMethod;
         iDatabaseTag = pDatabaseTag;
         iErklaerung = pErklaerung;
      }

      public AuthenticatingSMTPClient.AUTH_METHOD getAuthMethod()
      {
         return iMethod;
      }

      @Override
      public String toString()
      {
         // Enum.toString yields the constant name, so CRAM_MD5 displays as "CRAM_MD5 (sendet kein
         // Kennwort, sicher)".
         return super.toString() + " (" + iErklaerung + ")";
      }

      @Override
      public Comparable<?> getInterimId()
      {
         return iDatabaseTag;
      }

      @Override
      public Long getDatabaseTag()
      {
         return iDatabaseTag;
      }
   }

   /**
    * Convenience overload that always asks for STARTTLS; on port 465 the main overload skips
    * STARTTLS anyway, because that port is treated as implicit TLS.
    */
   public static void sendMail(String pSender, String pReceiverList, String pBCCList, String pTitle, String pMessage, String pServerAddress, int pServerPort, String pUsername, String pPassword, SmtpAuthMethod pAuthMethod, DanEmailAttachment ... pAttachment) throws Exception
   {
      sendMail(true, pSender, pReceiverList, pBCCList, pTitle, pMessage, pServerAddress, pServerPort, pUsername, pPassword, pAuthMethod, pAttachment);
   }

   public static void sendMail(boolean pStartTls, String pSender, String pReceiverList, String pBCCList, String pTitle, String pMessage, String pServerAddress, int pServerPort, String pUsername, String pPassword, SmtpAuthMethod pAuthMethod, DanEmailAttachment ... pAttachment) throws Exception
   {
      final String[] lEmpfaengerArray;
      final boolean lImplizit;
      final AuthenticatingSMTPClient lClient;
      final SimpleSMTPHeader lHeader;
      final ByteArrayOutputStream lByteArrayOutputStream;
      final PrintCommandListener lConsoleListener;
      final PrintCommandListener lLogListener;
      Writer lWriter;

      lEmpfaengerArray = pReceiverList.split(";");
      // Port 465 nutzt implizites TLS
      lImplizit = (pServerPort == 465);

      // TODO Gmail als Server wird momentan nicht unterstuetzt und muss daher rausgefiltert werden
      if (pServerAddress.contains("gmail"))
      {
         throw new Exception("Gmail wird noch nicht unterstuetzt. Bitte wählen Sie einen anderen SMTP-Server.");
      }
      // The subject goes through MimeUtility.encodeText with UTF-8 and the "B" encoding, so
      // non-ASCII titles become a Base64 encoded-word.
      lHeader = new SimpleSMTPHeader(pSender, lEmpfaengerArray[0], MimeUtility.encodeText(pTitle, "UTF-8", "B"));
      lHeader.addHeaderField("MIME-Version", "1.0");
      // The client uses the "TLS" protocol, and the implicit flag decides whether the socket is
      // encrypted from the first byte.
      lClient = new AuthenticatingSMTPClient("TLS", lImplizit, "UTF-8");
      lConsoleListener = new PrintCommandListener(new PrintWriter(System.out));
      lClient.addProtocolCommandListener(lConsoleListener);
      lByteArrayOutputStream = new ByteArrayOutputStream();
      // The true argument makes this listener suppress login details, and its buffer is written to
      // the logger only at the end, either on success or in the catch block.
      lLogListener = new PrintCommandListener(new PrintWriter(lByteArrayOutputStream), true);
      lClient.addProtocolCommandListener(lLogListener);
      // Set before connecting, so they also apply to the handshake of implicit TLS on port 465.
      lClient.setTrustManager(TrustManagerUtils.getDefaultTrustManager(null));
      lClient.setEndpointCheckingEnabled(true);
      try
      {
         // A port of -1 connects on the client's default port, and because -1 is not 465 that
         // connection is never implicit TLS.
         if (pServerPort == -1)
         {
            lClient.connect(pServerAddress);
         }
         else
         {
            lClient.connect(pServerAddress, pServerPort);
         }
         // elogin sends EHLO; execTLS then sends STARTTLS and wraps the existing socket in TLS
         // when explicit TLS is wanted.
         lClient.elogin();
         if (pStartTls && !lImplizit)
         {
            lClient.execTLS();
         }
         // Only the reply code of the last command is checked: execTLS when STARTTLS is sent,
         // otherwise elogin.
         if (!SMTPReply.isPositiveCompletion(lClient.getReplyCode()))
         {
            // Exception anstelle einer Warnung werfen
            lClient.disconnect();

            throw new Exception("SMTP server refused connection.");
         }

         // Plain HELO login is sent unless the custom-id handler reports isCustomID277991.
         if (!DanProgram.getActivatedProgram().getCustomIdHandler().isCustomID277991())
         {
            lClient.login();
         }

         // AUTH runs only if a username or a password is given. Both listeners are removed for the
         // AUTH exchange so its encoded credentials reach neither the console nor the log buffer,
         // and they are re-added only after a successful login.
         if (!DanUtil.isEmpty(pUsername) || !DanUtil.isEmpty(pPassword))
         {
            // Exception anstelle einer Warnung werfen
            lClient.removeProtocolCommandListener(lConsoleListener);
            lClient.removeProtocolCommandListener(lLogListener);
            if (!lClient.auth(pAuthMethod.getAuthMethod(), pUsername, pPassword))
            {
               throw new Exception("SMTP server login failed.");
            }
            lClient.addProtocolCommandListener(lConsoleListener);
            lClient.addProtocolCommandListener(lLogListener);
         }

         lClient.setSender(pSender);
         lClient.addRecipient(lEmpfaengerArray[0]);
         final String[] lSplit = pSender.split("[@]");
         lHeader.addHeaderField("Message-ID", "<" + UUID.randomUUID().toString() + "@" + lSplit[1] + ">");
         // The extra receivers appear as Cc in the header and are also registered as envelope
         // recipients, so the server delivers to them.
         for (int i = 1; i < lEmpfaengerArray.length; i++)
         {
            lHeader.addCC(lEmpfaengerArray[i]);
            lClient.addRecipient(lEmpfaengerArray[i]);
         }
         // BCC addresses are only envelope recipients and are never written into the header, so no
         // receiver sees them; a null list adds nothing.
         if (pBCCList != null)
         {
            final String[] lBCCArray;

            lBCCArray = pBCCList.split(";");
            for (String lBCC : lBCCArray)
            {
               lClient.addRecipient(lBCC);
            }
         }

         // A null writer means the server did not accept DATA; this is reported as an error.
         lWriter = lClient.sendMessageData();
         if (lWriter != null)
         {
            if (pAttachment != null && pAttachment.length != 0)
            {
               final String lBoundary;

               // A UUID without dashes has 32 hex characters, and the first 28 are kept as a
               // random boundary that is unlikely to occur in the body or in Base64 data.
               lBoundary = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 28);
               // Multipart Mail. Hier wird auf die Konvention geachtet,
               // dass ein --boundary-- am Schluss der Body-Multipart-Teile stehen muss.
               lHeader.addHeaderField("Content-Type", "multipart/mixed; boundary=" + lBoundary);
               lWriter.write(lHeader.toString());

               // Text in UTF-8, wie der Client schreibt
               lWriter.write("--" + lBoundary + "\n");
               // The text part declares UTF-8 and no transfer encoding, so the message text is
               // written as it is.
               lWriter.write("Content-Type: text/plain; charset=UTF-8\n\n");
               lWriter.write(pMessage);
               
               lWriter.write("\n");
               // Each attachment adds its own "--boundary" part; the closing "--boundary--" must
               // come after all of them.
               appendAttachments(lWriter, lBoundary, pAttachment);
               // Nun die Mail beenden
               lWriter.write("--" + lBoundary + "--\n\n");
            }
            else
            {
               // Normaler Mail Text.
               lHeader.addHeaderField("Content-Type", "text/plain; charset=UTF-8");
               // Without attachments the body is the bare message text following a single
               // text/plain header.
               lWriter.write(lHeader.toString());
               lWriter.write(pMessage);
            }
            // Closing the writer ends the DATA block, so no body text may be written after this.
            lWriter.close();

            // This waits for the server's reply to the finished DATA block; a failure reply is
            // reported as an error.
            if (!lClient.completePendingCommand())
            {
               throw new Exception("SMTP server rejected the message.");
            }
         }
         else
         {
            throw new Exception("SMTP server refused the message data.");
         }

         // QUIT is sent and the socket is closed only on the success path; the debug log of the
         // dialog follows.
         lClient.logout();
         lClient.disconnect();
         // The second listener captured the whole SMTP dialog but the login in memory; on
         // success it goes to debug, on failure to error.
         DanLogger.getLogger().debug(lByteArrayOutputStream.toString());
      }
      catch (Exception pEx)
      {
         // A failure while logging is swallowed so that the original SMTP exception is the one
         // rethrown.
         try
         {
            DanLogger.getLogger().error(lByteArrayOutputStream.toString());
         }
         catch (Exception pEx1)
         {
         }
         throw pEx;
      }
   }

   /**
    * Chooses the JavaMail path when isCustomID340142 is set and otherwise the Commons Net path,
    * passing every argument through unchanged.
    */
   public static void sendMailCustomId(boolean pStartTls, String pSender, String pReceiverList, String pBCCList, String pTitle, String pMessage, String pServerAddress, int pServerPort, String pUsername, String pPassword, SmtpAuthMethod pAuthMethod, DanEmailAttachment ... pAttachment) throws Exception
   {
      if (DanProgram.getActivatedProgram().getCustomIdHandler().isCustomID340142())
      {
         sendMailAlternative(pStartTls, pSender, pReceiverList, pBCCList, pTitle, pMessage, pServerAddress, pServerPort, pUsername, pPassword, pAuthMethod, pAttachment);
      }
      else
      {
         sendMail(pStartTls, pSender, pReceiverList, pBCCList, pTitle, pMessage, pServerAddress, pServerPort, pUsername, pPassword, pAuthMethod, pAttachment);
      }
   }

   /**
    * Builds a session from the server and credentials, then builds and sends the message through
    * that session.
    */
   public static void sendMailAlternative(boolean pStartTls, String pSender, String pReceiverList, String pBCCList, String pTitle, String pMessage, String pServerAddress, int pServerPort, String pUsername, String pPassword, SmtpAuthMethod pAuthMethod, DanEmailAttachment ... pAttachment) throws Exception
   {
      final Session lSession;

      lSession = buildJavaMailSession(pServerAddress, pServerPort, pUsername, pPassword);
      sendJavaMailEmailWithAttachment(lSession, pSender, pReceiverList, pBCCList, pTitle, pMessage, pAttachment);
   }

   /**
    * The map is the JVM-wide system properties object, so these SMTP keys stay set for any later
    * code that reads System properties. The SSL socket factory makes the connection encrypted from
    * the start, and mail.smtp.auth makes the session ask the authenticator, which always answers
    * with the given username and password.
    */
   private static Session buildJavaMailSession(String pServerAddress, int pServerPort, final String pUsername, final String pPassword) throws Exception
   {
      Properties lProps = System.getProperties();
      lProps.put("mail.smtp.host", pServerAddress);
      lProps.put("mail.smtp.port", Integer.toString(pServerPort));
      lProps.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
      Authenticator lAuth = new Authenticator()
      {
         @Override
         protected PasswordAuthentication getPasswordAuthentication()
         {
            return new PasswordAuthentication(pUsername, pPassword);
         }
      };
      lProps.put("mail.smtp.auth", "true");
      Session lSession = Session.getInstance(lProps, lAuth);
      return lSession;
   }

   /**
    * The sender serves as address, display name and Reply-To. Subject and text are set with UTF-8,
    * and the sent date is the current time.
    */
   private static MimeMessage buildJavaMailMessage(Session pSession, String pSender, String pReceiverList, String pBCCList, String pTitle, String pMessage) throws Exception
   {
      MimeMessage lMessage = new MimeMessage(pSession);
      lMessage.addHeader("Content-type", "text/HTML; charset=UTF-8");
      lMessage.addHeader("format", "flowed");
      lMessage.addHeader("Content-Transfer-Encoding", "8bit");

      lMessage.setFrom(new InternetAddress(pSender, pSender));
      lMessage.setReplyTo(InternetAddress.parse(pSender, false));
      lMessage.setSubject(pTitle, "UTF-8");
      lMessage.setText(pMessage, "UTF-8");
      lMessage.setSentDate(new Date());

      // When a list is empty, buildReceipientList returns null, and setRecipients with null
      // removes that header, so no empty BCC header is sent.
      lMessage.setRecipients(Message.RecipientType.TO, buildReceipientList(pReceiverList));
      lMessage.setRecipients(Message.RecipientType.BCC, buildReceipientList(pBCCList));
      return lMessage;
   }

   private static InternetAddress[] buildReceipientList(String pReceipientList) throws AddressException
   {
      if (DanUtil.isEmpty(pReceipientList))
      {
         return null;
      }
      final ArrayList<InternetAddress> lList = new ArrayList<>();

      for (String lReceipient : pReceipientList.split(";"))
      {
         lList.addAll(DanUtil.buildArrayList(InternetAddress.parse(lReceipient, false)));
      }
      return DanUtil.buildArray(lList);
   }

   /**
    * With attachments, the plain text becomes the first body part and each attachment is added as
    * a further part backed by a temporary file. Without attachments, the text set by
    * buildJavaMailMessage is sent as it is.
    */
   private static void sendJavaMailEmailWithAttachment(final Session pSession, String pSender, String pReceiverList, String pBCCList, String pTitle, String pMessage, DanEmailAttachment ... pAttachment) throws Exception
   {
      MimeMessage lMessage = buildJavaMailMessage(pSession, pSender, pReceiverList, pBCCList, pTitle, pMessage);
      if (!DanUtil.isEmpty(pAttachment))
      {
         BodyPart lBody = new MimeBodyPart();
         // Nachrichtentext, sowie andere Anhänge sind parts von diesem Multipart-Objekt und werden zur Mail hinzugefügt
         lBody.setText(pMessage);
         // Multipart Objekt wird erstellt
         Multipart lMulti = new MimeMultipart();
         lMulti.addBodyPart(lBody);

         for (DanEmailAttachment lAttachment : pAttachment)
         {
            // Spaces become underscores and a trailing ".pdf" is cut off, because the temp name
            // gets the "pdf" extension added; "Rechnung 12.pdf" is passed on as "Rechnung_12".
            String lAttachmentFilename = DanUtil.replaceAll(lAttachment.getName(), " ", "_");
            if (lAttachmentFilename.endsWith(".pdf"))
            {
               lAttachmentFilename = lAttachmentFilename.substring(0, lAttachmentFilename.length() - 4);
            }
            String lTempName = DanTempDir.getInstance().getTempFileNameSpecial(lAttachmentFilename, "pdf");
            DanUtil.writeStringToFile(lTempName, lAttachment.getContent());

            // Jeder Anhang bekommt einen eigenen Body-Part
            lBody = new MimeBodyPart();

            // Anhang hinzufuegen
            DataSource lSource = new FileDataSource(lTempName);
            lBody.setDataHandler(new DataHandler(lSource));

            // The file name shown to receivers is the value returned by DanTempDir, not the
            // attachment's own name.
            lBody.setFileName(lTempName);
            // Anhang wird dem Multipart Objekt zugewiesen
            lMulti.addBodyPart(lBody);
         }

         // Multipart Objekt wird als Mail Inhalt gesetzt
         lMessage.setContent(lMulti);
      }

      // Transport.send connects with the session's properties and authenticator, sends to all
      // recipients and closes the connection.
      Transport.send(lMessage);
   }

   private static void appendAttachments(Writer lWriter, String pBoundary, DanEmailAttachment... pAttachments) throws IOException
   {
      for (DanEmailAttachment lAttachment : pAttachments)
      {
         // The subtype is everything after the first dot, so "bericht.pdf" gives "pdf" and
         // "bericht.v2.pdf" gives "v2.pdf". A name without a dot gives indexOf -1, and adding 1
         // yields the whole name.
         String mimeType = lAttachment.getName().substring(lAttachment.getName().indexOf(".") + 1);
         // The name is written as a UTF-8 "B" encoded-word inside the quotes, so names with
         // non-ASCII characters stay valid in the header.
         String lName = MimeUtility.encodeText(lAttachment.getName(), "UTF-8", "B");

         lWriter.write("--" + pBoundary + "\n");
         lWriter.write("Content-Type: application/" + mimeType + "; name=\"" + lName + "\"\n");
         lWriter.write("Content-Disposition: attachment; filename=\"" + lName + "\"\n");
         lWriter.write("Content-Transfer-Encoding: base64\n\n");

         // The content bytes are Base64-encoded to match the Content-Transfer-Encoding header
         // written above.
         String lEncodedFile = Base64.encodeBase64String(lAttachment.getContent());
         lWriter.write(lEncodedFile);
         lWriter.write("\n");
      }
   }
   
   /**
    * Returns at once: an outer single-thread executor starts an inner one that builds and opens
    * the mailto URIs. The outer thread then bounds the inner task's run time. Any exception from
    * either level goes to pExceptionHandler through DanSwingInvoker.invokeLater.
    */
   public static void doMailTo(final String pEmpfaenger, final String pBCC, final Consumer<Exception> pExceptionHandler)
   {
      ExecutorService lNewSingleThreadExecutor;

      lNewSingleThreadExecutor = Executors.newSingleThreadExecutor();
      lNewSingleThreadExecutor.execute(
         new Runnable()
         {
            @Override
            public void run() 
            {
               try
               {
                  ExecutorService lNewSingleThreadExecutor;

                  lNewSingleThreadExecutor = Executors.newSingleThreadExecutor();
                  lNewSingleThreadExecutor.execute(
                     new Runnable()
                     {
                        @Override
                        public void run() 
                        {
                           try
                           {
                              Desktop lDesktop;
                              String lEmpfaenger;
                              String lBCC;

                              lDesktop = Desktop.getDesktop();

                              // URLEncoder encodes for HTML form data, so "@" becomes "%40" and
                              // ";" becomes "%3B", which makes the length check below use the
                              // encoded length.
                              lEmpfaenger = DanUtil.isEmpty(pEmpfaenger) ? "" : java.net.URLEncoder.encode(pEmpfaenger, "UTF-8");

                              lBCC = DanUtil.isEmpty(pBCC) ? "" : "?bcc="+java.net.URLEncoder.encode(pBCC, "UTF-8");

                              // maximale Länge eines mailto:-Links; längere BCC-Listen werden auf mehrere Mails aufgeteilt
                              int lMaxMailSplit = DanProgram.getActivatedProgram().getCustomIdHandler().getID332284MaximalMailSplit();

                              if(lBCC.length() > lMaxMailSplit)
                              {
                                 ArrayList<String> lBCCList = DanUtil.split(pBCC, ";");

                                 String lSplit_BCC = "";
                                 for(String lMail : lBCCList)
                                 {
                                    if((lSplit_BCC + lMail + ";").length() > lMaxMailSplit)
                                    {
                                       lSplit_BCC = "?bcc="+java.net.URLEncoder.encode(lSplit_BCC, "UTF-8");

                                       lDesktop.mail(new URI("mailto:"+lEmpfaenger+lSplit_BCC));

                                       lSplit_BCC = "";
                                    }

                                    lSplit_BCC += lMail+";";
                                 }

                                 lSplit_BCC="?bcc="+java.net.URLEncoder.encode(lSplit_BCC, "UTF-8");

                                 // The last batch is always sent after the loop, so every address
                                 // ends up in exactly one of the mails.
                                 lDesktop.mail(new URI("mailto:"+lEmpfaenger+lSplit_BCC));
                              }
                              else
                              {
                                 lDesktop.mail(new URI("mailto:"+lEmpfaenger+lBCC));
                              }
                           }
                           catch (Exception lEx)
                           {
                              new DanSwingInvoker()
                              {
                                 @Override
                                 public void construct()
                                 {
                                    pExceptionHandler.accept(lEx);
                                 }
                              }.invokeLater();
                           }
                        }
                     });

                  // After at most 30 seconds shutdownNow stops the inner executor and interrupts a
                  // mail call that is still running, so the inner thread does not outlive the
                  // outer task.
                  lNewSingleThreadExecutor.awaitTermination(30, TimeUnit.SECONDS);
                  lNewSingleThreadExecutor.shutdownNow();
               }
               catch (Exception lEx)
               {
                  new DanSwingInvoker()
                  {
                     @Override
                     public void construct()
                     {
                        pExceptionHandler.accept(lEx);
                     }
                  }.invokeLater();
               }
               }
      });

      // shutdown accepts no further tasks but lets the submitted one finish, after which the outer
      // thread ends.
      lNewSingleThreadExecutor.shutdown();
   }
}
