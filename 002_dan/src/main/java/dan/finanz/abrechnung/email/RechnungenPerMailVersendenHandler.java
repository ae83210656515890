/*
 * Sends invoices, or a test mail, by e-mail, choosing between SMTP and a generated VBScript that
 * drives a local Outlook client over MAPI, as the settings map says. Settings are read only from
 * the map given to the first constructor; the second constructor sets only the controller used to
 * build the mail-merge model. Subject and cover letter are templates whose «column» placeholders
 * are filled from the first row of that model. For MAPI, attachments and the script go into a new
 * temp folder, cscript runs the script, the folder is deleted, and any stderr output becomes a
 * validation error.
 */
package dan.finanz.abrechnung.email;

import static dan.stammdaten.businessObjects.util.EMailEinstellungFeldTyp.VERSAND_MODUS.MAPI;
import static dan.stammdaten.businessObjects.util.EMailEinstellungFeldTyp.VERSAND_MODUS.SMTP;
import static dan.util.DanUtil.isEmpty;
import static dan.util.security.DanAESHandler.iKeyForSMTPPW;
import static java.lang.Boolean.TRUE;

import dan.application.Application;
import dan.controlling.systemproperties.customids.CustomID339349;
import dan.exceptionHandling.DanValidationException;
import dan.finanz.abrechnung.AbrechnungController;
import dan.framework.DanNewFrameworkReference;
import dan.gui.DanTempDir;
import dan.project.reporter.core.model.DanRColumnDef;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;
import dan.project.reporter.export.CsvData;
import dan.project.reporter.export.DanReportExportData;
import dan.project.reporter.export.WBModuleReportExportBridge;
import dan.stammdaten.adressen.SerienbriefHandler;
import dan.stammdaten.businessObjects.EMailEinstellung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.util.EMailEinstellungFeldTyp;
import dan.util.DanFilePath;
import dan.util.DanUtil;
import dan.util.email.DanEmailAttachment;
import dan.util.email.DanEmailUtil;
import dan.util.security.DanAESHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RechnungenPerMailVersendenHandler
{
	/**
	 * Passed to SerienbriefHandler when the mail-merge model is built; null when the handler is
	 * built from a settings map.
	 */
	private final AbrechnungController iController;
	/**
	 * Keyed by setting type; EMailEinstellung.getValueOfFields turns each entry's list into a
	 * single value.
	 */
	private Map<EMailEinstellungFeldTyp, List<EMailEinstellung>> iEmailEinstellungenMap;
	
	public RechnungenPerMailVersendenHandler(Map<EMailEinstellungFeldTyp, List<EMailEinstellung>> pEmailEinstellungenMap)
	{
		iEmailEinstellungenMap = pEmailEinstellungenMap;
		iController = null;
	}
	
	public RechnungenPerMailVersendenHandler(AbrechnungController pController)
	{
		iController = pController;
	}

	/**
	 * Returns true after a mail is handed off in MAPI or SMTP mode, and false for any other mode,
	 * including null. In MAPI mode the recipient is null, so the script shows the mail instead of
	 * sending it. In SMTP mode the sender address is also the recipient, and a missing STARTTLS
	 * setting counts as false.
	 */
	public boolean sendTestmail() throws Exception
	{
		EMailEinstellungFeldTyp.VERSAND_MODUS lModus = getEmailEinstellung(EMailEinstellungFeldTyp.VERSAND_MODUS);
		
		if(MAPI.equals(lModus))
		{
			sendMapiMail(null, "Testmail", "Test", new DanEmailAttachment("test.txt", "Test".getBytes()));
			return true;
		}
		else if(SMTP.equals(lModus))
		{
			Boolean lSTARTTLS = getEmailEinstellung(EMailEinstellungFeldTyp.SMTP_STARTTLS);
			
			sendSMTPMail(lSTARTTLS != null ? lSTARTTLS.booleanValue() : false, getAbsenderSMTP(), "Testmail", "Test", new DanEmailAttachment("test.txt", "Test".getBytes()));
			return true;
		}

		return false;
	}

	/**
	 * The unchecked cast takes its type from the caller's target, so a setting of another type
	 * fails with ClassCastException where the result is assigned.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getEmailEinstellung(EMailEinstellungFeldTyp pEinstellung)
	{
		return (T) EMailEinstellung.getValueOfFields(pEinstellung, iEmailEinstellungenMap.get(pEinstellung));
	}

	/**
	 * The mandant's own e-mail is used only when the flag is exactly TRUE; null or false falls
	 * back to the free-text sender setting.
	 */
	public String getAbsenderSMTP()
	{
		if(TRUE.equals(getEmailEinstellung(EMailEinstellungFeldTyp.SMTP_ABSENDER_HEIMADRESSE)))
		{
			return Application.getInstance().getDanConnection().getCurrentMandant().getAdressdaten().getEmail();
		}

		return getEmailEinstellung(EMailEinstellungFeldTyp.SMTP_ABSENDER_FREI);
	}

	/**
	 * The stored password is AES-encrypted under the fixed SMTP key; an empty or missing setting
	 * yields null rather than a decrypt call.
	 */
	private String getSMTPKennwort() throws Exception
	{
		String lKennwort = getEmailEinstellung(EMailEinstellungFeldTyp.SMTP_KENNWORT);
		if(!isEmpty(lKennwort))
		{
			return DanAESHandler.getInstance().decrypt(iKeyForSMTPPW, lKennwort);
		}

		return null;
	}

	/**
	 * Fails before any connection when no sender address resolves. When the BCC flag is TRUE the
	 * sender gets a blind copy; host, port, user, password and auth come straight from the
	 * settings.
	 */
	private void sendSMTPMail(boolean pSTARTTLS,
			String pEmpfaenger,
			String pBetreff, 
			String pAnschreiben,
			DanEmailAttachment... pAttachments) throws Exception
	{
		String lAbsenderSMTP = getAbsenderSMTP();
		if(isEmpty(lAbsenderSMTP))
		{
			throw new DanValidationException("Für den Absender ist keine E-Mail-Adresse hinterlegt. Als Absender ist eingestellt: " + 
					(TRUE.equals(getEmailEinstellung(EMailEinstellungFeldTyp.SMTP_ABSENDER_HEIMADRESSE)) ? "Mandantenadresse" : "selbst definiert"));
		}

		String lBCC = null;
		if(TRUE.equals(getEmailEinstellung(EMailEinstellungFeldTyp.SMTP_BCC)))
		{
			lBCC = lAbsenderSMTP;
		}

		DanEmailUtil.sendMailCustomId(pSTARTTLS, 
				lAbsenderSMTP, 
				pEmpfaenger, 
				lBCC, 
				pBetreff, 
				pAnschreiben, 
				(String) getEmailEinstellung(EMailEinstellungFeldTyp.SMTP_ADRESSE), 
				getSMTPPort(),
				(String) getEmailEinstellung(EMailEinstellungFeldTyp.SMTP_BENUTZERNAME),
				getSMTPKennwort(),
				getEmailEinstellung(EMailEinstellungFeldTyp.SMTP_AUTH),
				pAttachments);
	}

	/**
	 * Defaults to port 25 when unset; the stored Long is narrowed to int.
	 */
	private int getSMTPPort()
	{
		Long lEmailEinstellung = getEmailEinstellung(EMailEinstellungFeldTyp.SMTP_PORT);
		if(lEmailEinstellung != null)
		{
			return lEmailEinstellung.intValue();
		}
		
		return 25;
	}
	
	private void sendMapiMail(String pEmpfaenger, String pBetreff, String pAnschreiben, DanEmailAttachment... pAttachments) throws Exception
	{
		String lFolder = DanTempDir.getInstance().getTempDir() + DanTempDir.getInstance().getTempFileName(null).replace("DanSoftware", "Mail");
		new File(lFolder).mkdir();
		
		List<String> lAttachmentList = null;
		// Each attachment is written under its own name in the temp folder, so two attachments
		// with the same name leave only the last one's content.
		if(pAttachments != null && pAttachments.length > 0)
		{
			lAttachmentList = new ArrayList<>();
			for (DanEmailAttachment lAttachment : pAttachments)
			{
				File lFile = new File(lFolder,lAttachment.getName());
				Files.write(lFile.toPath(), lAttachment.getContent(), StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
				lAttachmentList.add(lFile.getAbsolutePath());
			}
		}
		
		String lMapiFilename = writeMapiSkript(lFolder, pEmpfaenger, pBetreff, pAnschreiben, lAttachmentList);
		// waitFor blocks until cscript ends, and only then is stderr read; the folder is removed
		// before the error check, so it is gone even when the script reported a failure.
		String lCommand = "cmd /C cscript " + new DanFilePath(lMapiFilename).getCanonicalPathNameWithQuotes();
		Process lExec = Runtime.getRuntime().exec(lCommand.split(" "));
		lExec.waitFor();
		byte[] lBuildByteArray = DanUtil.buildByteArray(lExec.getErrorStream());
		DanUtil.deleteRecursiveIfExists(new File(lFolder));
		// Any stderr text, such as the script's unknown-recipient message, becomes the exception
		// message.
		if(lBuildByteArray.length > 0)
		{
			throw new DanValidationException(new String(lBuildByteArray));
		}
	}

	/**
	 * Fills the VBScript template and writes it as send_mail.vbs in pFolder. A null recipient
	 * selects the Display branch, which leaves the mail open in Outlook. Otherwise the script
	 * resolves the address and either sends the mail or writes an error to stderr. Double quotes
	 * in inserted values are doubled so they stay inside VBScript string literals.
	 */
	public String writeMapiSkript(String pFolder, 
			String pEmpfaenger,
			String pBetreff, 
			String pAnschreiben,
			List<String> pAttachments) throws Exception
	{
		String lMapiSkript = "Dim ToAddress\n"
			+ "Dim MessageSubject\n"
			+ "Dim MessageBody\n"
			+ "Dim MessageAttachment\n"
			+ "\n"
			+ "Dim ol, ns, newMail\n"
			+ "\n"
			+ "ToAddress = \"<empfaenger>\"   ' change this...\n"
			+ "MessageSubject = \"<betreff>\"\n"
			+ "MessageBody = \"<anschreiben>\"\n"
			+ "MessageBody = Replace(MessageBody, \"<br>\", vbNewLine)\n"
			+ "\n"
			+ "Set ol = WScript.CreateObject(\"Outlook.Application\")\n"
			+ "Set ns = ol.getNamespace(\"MAPI\")\n"
			+ "ns.logon \"\",\"\",true,false\n"
			+ "Set newMail = ol.CreateItem(olMailItem)\n"
			+ "newMail.BodyFormat = 1\n"
			+ "newMail.Subject = MessageSubject\n"
			+ "newMail.Body = MessageBody & vbCrLf\n"
			// attachments follow here
			+ "<attachments>\n"
			;
		// In this branch <empfaenger> is not replaced and remains in the ToAddress line, which
		// Display never reads.
		if(pEmpfaenger == null)
		{
			lMapiSkript += "\n"
				+ "newMail.Display\n"
				+ "\n"
				+ "Set ol = Nothing\n"
			;
		}
		else
		{
			lMapiSkript += "' validate the recipient, just in case...\n"
				+ "Set myRecipient = ns.CreateRecipient(ToAddress)\n"
				+ "myRecipient.Resolve\n"
				+ "If Not myRecipient.Resolved Then\n"
				+ "    WScript.StdErr.Write  \"Der Empfänger '<empfaenger>' ist nicht bekannt.\"\n"
				+ "Else\n"
				+ "    newMail.Recipients.Add(myRecipient)\n"
				+ "    newMail.Send\n"
				+ "End If\n"
				+ "\n"
				+ "Set ol = Nothing\n"
			;
			
			// quotes inside VBScript string literals must be doubled
			lMapiSkript = lMapiSkript.replace("<empfaenger>", pEmpfaenger.replace("\"", "\"\""));
		}

		String lAttachments = "";
		if(pAttachments != null)
		{
			for (String lAttach : pAttachments)
			{
				lAttachments += "newMail.Attachments.Add \"<attachment>\"\n".replace("<attachment>", lAttach.replace("\"", "\"\""));
			}
		}
		
		// Newlines in the cover letter become "<br>" so the literal stays on one script line; the
		// script turns them back into vbNewLine, e.g. "Hallo\nGruß" becomes "Hallo<br>Gruß" in the
		// file and two lines in the mail.
		lMapiSkript = lMapiSkript.replace("<betreff>", pBetreff.replace("\"", "\"\""))
			.replace("<anschreiben>", pAnschreiben.replace("\"", "\"\"").replace("\n", "<br>"))
			.replace("<attachments>", lAttachments);
		
		File lFile = new File(pFolder, "send_mail.vbs");
		Files.write(lFile.toPath(), lMapiSkript.getBytes(), 
				StandardOpenOption.WRITE,
				StandardOpenOption.TRUNCATE_EXISTING,
				StandardOpenOption.CREATE);
		
		// sendMapiMail builds the cscript command from this canonical path.
		return lFile.getCanonicalPath();
	}

	/**
	 * The recipient comes only from the first invoice, so the list must not be empty. A null mode
	 * throws, while a mode that is neither MAPI nor SMTP returns without sending or raising an
	 * error.
	 */
	public void sendRechnungen(List<Rechnung> pRechnungenList, DanEmailAttachment pPDFRechnung) throws Exception
	{
		String lEmpfaengerEmail = pRechnungenList.get(0).getEmpfaenger().getEmail();
		
		if(isEmpty(lEmpfaengerEmail))
		{
			throw new DanValidationException("Für den Empfänger ist keine E-Mail-Adresse hinterlegt.");
		}
		
		EMailEinstellungFeldTyp.VERSAND_MODUS lModus = getEmailEinstellung(EMailEinstellungFeldTyp.VERSAND_MODUS);
		Boolean lSTARTTLS = getEmailEinstellung(EMailEinstellungFeldTyp.SMTP_STARTTLS);
		if(lModus == null)
		{
			throw new DanValidationException("Es wurde kein Versand-Modus hinterlegt.");
		}

		// The model is built from the whole list, but replacePlatzhalter reads only its first row.
		DanRModel lSerienbriefModel = new SerienbriefHandler(iController, pRechnungenList).createSerienbriefModel();
		String lBetreff = replacePlatzhalter(getEmailEinstellung(EMailEinstellungFeldTyp.BETREFF), lSerienbriefModel);
		String lAnschreiben = replacePlatzhalter(getEmailEinstellung(EMailEinstellungFeldTyp.ANSCHREIBEN), lSerienbriefModel);
		
		if(MAPI.equals(lModus))
		{
			sendMapiMail(lEmpfaengerEmail, lBetreff, lAnschreiben, pPDFRechnung);
		}
		else if(SMTP.equals(lModus))
		{
			sendSMTPMail(lSTARTTLS != null ? lSTARTTLS : false, lEmpfaengerEmail, lBetreff, lAnschreiben, pPDFRechnung);
		}
	}

	/**
	 * For each column of the model, the row-0 value is formatted as text and every «Name» in the
	 * text is replaced by it. When CustomID339349 is active, values of the listed name columns go
	 * through encodeEMailString first. The column-name check ignores case, but the placeholder
	 * replacement does not.
	 */
	private String replacePlatzhalter(String pText, DanRModel pSerienbriefModel) throws Exception
	{
		String lText = pText;

		WBModuleReportExportBridge lExportBridge = DanNewFrameworkReference.getInstance().getReportExportBridge();
		// This CSV export data is used here only to turn each cell value into a string for its
		// column definition.
		DanReportExportData lDataCsv = lExportBridge.getDataCsv(new CsvData(";", ",", null, null, null));
		
		DanRModelDef lModelDef = pSerienbriefModel.getModelDef();
		for(int lColumnIndex = 0; lColumnIndex < lModelDef.getColumnCount(); lColumnIndex++)
		{
			DanRColumnDef lColumnDef = lModelDef.getColumnDef(lColumnIndex);
			String lValue = lDataCsv.getValueAsString(pSerienbriefModel.getValueAt(0, lColumnIndex), lColumnDef);
			String lName = lColumnDef.getName();
			
			if(CustomID339349.isAktive())
			{
				ArrayList<String> lList = DanUtil.createArrayList(
						"Name",
						"Vorname",
						"TitelName",
						"KlientName",
						"KlientVorname",
						"BenutzerVorname",
						"BenutzerName"
						);
				
				if(lList.stream().anyMatch(s -> s.equalsIgnoreCase(lName)))
				{
					lValue = DanUtil.encodeEMailString(lValue);
				}
			}
			
			// Placeholders that match no column name stay in the text unchanged; for example, with
			// column "Vorname" = "Anna", «Vorname» becomes "Anna" and «Ort» remains as written.
			lText = lText.replace("«" + lName + "»", lValue);
		}
		
		return lText;
	}
}
