/*
 * Sends invoices by e-mail as a background progress task. startSendRechnungen keeps only invoices
 * whose recipient wants invoices by mail, optionally asks a yes/no question, and starts the
 * thread. construct groups the invoices by recipient and resident and renders one PDF per
 * recipient. It sends to the invoice recipient first, then to each copy recipient, and then marks
 * the group's invoices as printed. Failures are collected in iErrorList instead of stopping the
 * run, and finished refreshes the current view and prints an error report from that list.
 */
package dan.finanz.abrechnung.email;

import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicDialog;
import dan.controlling.systemproperties.customids.CustomID339349;
import dan.danReport.preview.WBRPreviewData;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.danReport.print.definition.util.DanRDummyController;
import dan.database.DanConnection;
import dan.exceptionHandling.DanValidationException;
import dan.finanz.abrechnung.dialogs.AbrechnungHistorieDialog;
import dan.finanz.rechnungReport.RechnungQueryCache;
import dan.finanz.rechnungReport.RechnungRModel;
import dan.finanz.rechnungReport.RechnungReport2;
import dan.gui.progressbar.DanProgressRunner;
import dan.rreport.DanRReportTable;
import dan.rreport.DanReport;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.EMailEinstellung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.util.EMailEinstellungFeldTyp;
import dan.util.DanDate;
import dan.util.DanDateUtil;
import dan.util.DanProgressViewDummy;
import dan.util.DanUtil;
import dan.util.email.DanEmailAttachment;
import dan.util.logging.DanLogger;
import dan.zippzapp.manuelleDok.util.MDReportHandler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Thread zum Versenden von Rechnungen/Selbstzahlerrechnungen per Mail.
 */
public class RechnungenPerMailVersendenThread extends DanProgressRunner
{
	/**
	 * Enthält nur diejenigen Rechnungen, deren Empfänger das Flag ("Rechnung per Mail versenden") gesetzt haben.
	 */
	private final ArrayList<Rechnung> iRechnungenList;

	/**
	 * Filled by construct and read by finished. It holds one entry for each group that failed and
	 * one for each copy recipient that failed.
	 */
	private final ArrayList<RechnungMailFehler> iErrorList = new ArrayList<>();

	/**
	 * The list is expected to hold only invoices whose recipient has the mail flag set;
	 * startSendRechnungen filters it that way before calling this.
	 */
	protected RechnungenPerMailVersendenThread(BasicController pController, ArrayList<Rechnung> pRechnungenList)
	{
		super(pController, pController.getBasicWindow());
		iRechnungenList = pRechnungenList;
	}

	@Override
	public void construct() throws Exception
	{
		var lDanConnection = iController.getDanConnection();
		var lEinstellungenMap = EMailEinstellung.queryEinstellungen(lDanConnection, lDanConnection.getCurrentMandant());

		// gruppiere Rechnungsliste nach Empfänger und Bewohner
		var lGruppiertMap =
				iRechnungenList.stream().collect(Collectors.groupingBy(pRechnung -> pRechnung.getEmpfaenger().getId() + "#" + pRechnung.getBewohnerIdNICHTSammelrechnung()));
		// The progress maximum counts groups, not invoices. For example, five invoices for two
		// recipient/resident pairs give a maximum of 2.
		setMaxValueWithoutRemainingTime(lGruppiertMap.size(), false);

		// Starts at 1 so the progress value shows the group being worked on, not the number
		// already finished.
		var lCount = 1;
		// One cache is shared by all groups and handed to createModels, so its data is reused from
		// one group to the next.
		var lQueryCache = new RechnungQueryCache(null);
		for (List<Rechnung> lRechnungenList : lGruppiertMap.values())
		{
			var lBewohner = lRechnungenList.get(0).getBewohnerNICHTSammelrechnung();
			// A resident loaded without a surname is fetched again by id, because first name and
			// surname go into the PDF file name.
			if (lBewohner.getNachname() == null)
			{
				lBewohner = Bewohner.getBewohner(lBewohner.getId());
			}
			var lEmpfaenger = lRechnungenList.get(0).getEmpfaenger();
			// Computed before the try block so the error entries caught below can also carry the
			// billing period.
			var lRechnungszeitraum = buildRechnungszeitraum(lRechnungenList);
			try
			{
				setValue(lCount++);
				setDisplayText("E-Mail für " + lEmpfaenger);
				// One invoice without a number rejects the whole group. Nothing is sent for it and
				// its printed status is not updated.
				if (lRechnungenList.stream().anyMatch(pRechnung -> pRechnung.getNummer() == null))
				{
					throw new DanValidationException("Für die Rechnung ist noch keine Nummer vergeben.");
				}

				// Behandlung Stornorechnung; Wenn nur 1 Rechnung und diese Storno ist, wird das PDF umbenannt mit:
				// ST[Rechnungsnummer], z.B. ST115501984
				var lSuffix = lRechnungszeitraum;
				// Only a lone cancellation invoice gets the "ST" plus number suffix; a group of
				// several invoices keeps the billing period even if some are cancellations.
				if (lRechnungenList.size() == 1 && lRechnungenList.get(0).isStornoRechnung())
				{
					lSuffix = "ST" + lRechnungenList.get(0).getNummer();
				}

				// The name has the form first name, surname and suffix joined by underscores, with
				// characters not allowed in file names removed afterwards.
				var lPDFFilename = lBewohner.getVorname() + "_" + lBewohner.getNachname() + "_" + lSuffix + ".pdf";
				lPDFFilename = DanUtil.replaceFalseFileNameCharactersWith(lPDFFilename, "");

				// When this custom setting is active, the file name is also encoded for use in an
				// e-mail.
				if (CustomID339349.isAktive())
				{
					lPDFFilename = DanUtil.encodeEMailString(lPDFFilename);
				}

				// The models can include documents for copy recipients as well as the main
				// recipient; they are split up below by each document's recipient.
				var lDokumenteList = RechnungReport2.createModels(new ArrayList<>(lRechnungenList), false, false, false, null, new DanProgressViewDummy(), lQueryCache,
						false, true);

				// Rechnungen nach Empfängern gruppieren
				var lDokumenteProEmpfaengerMap = new HashMap<Person, ArrayList<DanRReportDocumentClassicDefault>>();
				for (var lDok : lDokumenteList)
				{
					// Grouping uses Person as a map key, so documents land together only if their
					// recipients compare equal.
					lDokumenteProEmpfaengerMap.computeIfAbsent(((RechnungRModel) lDok.getMainModel()).getEmpfaenger(), pKey -> new ArrayList<>()).add(lDok);
				}

				// zuerst an den (Rechnung-)Empfänger senden
				sendRechnungenEMail(lEinstellungenMap, lRechnungenList, lPDFFilename, lDokumenteProEmpfaengerMap.remove(lEmpfaenger));

				// danach an die Rechnungskopie-Empfänger
				for (var lEmpfaengerDokumenteList : lDokumenteProEmpfaengerMap.values())
				{
					// The group is non-empty because computeIfAbsent adds a document whenever it
					// creates a list.
					var lEmpfaenger2 = ((RechnungRModel) lEmpfaengerDokumenteList.get(0).getMainModel()).getEmpfaenger();
					// Each copy recipient has its own try block, so one failed copy neither stops
					// the other copies nor blocks the printed-status update.
					try
					{
						// A copy recipient without the mail flag is not skipped silently but
						// reported as an error entry.
						if (!lEmpfaenger2.isRechnungPerMail())
						{
							// hier ein Fehler, damit der Anwender darauf hingewiesen wird
							throw new DanValidationException(
									"Eine Rechnungskopie konnte nicht gesandt werden, weil die Einstellung \"Rechnung per E-Mail\" nicht gesetzt ist.");
						}

						var lEmpfaengerRechnungenList = new ArrayList<Rechnung>();
						for (DanRReportDocumentClassicDefault lDokument : lEmpfaengerDokumenteList)
						{
							lEmpfaengerRechnungenList.add(((RechnungRModel) lDokument.getMainModel()).getRechnung());
						}
						// Copies use the same PDF file name as the e-mail to the main recipient.
						sendRechnungenEMail(lEinstellungenMap, lEmpfaengerRechnungenList, lPDFFilename, lEmpfaengerDokumenteList);
					}
					catch (Exception lEx)
					{
						// Validation errors are expected user messages and are only listed in the
						// report; any other exception is also logged.
						if (!(lEx instanceof DanValidationException))
						{
							DanLogger.getLogger().error(lEx, lEx);
						}
						iErrorList.add(new RechnungMailFehler(lEmpfaenger2, lBewohner, lRechnungszeitraum, "Rechnungskopie: " + lEx.getMessage()));
					}
				}
				// Reached only if the main send succeeded, so invoices are marked printed even
				// when some copies failed.
				lDanConnection.getStammdatenUpdate().updateRechnungGedrucktStatus(new ArrayList<>(lRechnungenList));
			}
			catch (Exception lEx)
			{
				// The same rule applies as for copies: only unexpected exceptions are logged.
				if (!(lEx instanceof DanValidationException))
				{
					DanLogger.getLogger().error(lEx, lEx);
				}
				// The error message from the exception is used directly as the text of the error
				// entry.
				iErrorList.add(new RechnungMailFehler(lEmpfaenger, lBewohner, lRechnungszeitraum, lEx.getMessage()));
			}
		}
	}

	@Override
	public void finished() throws Exception
	{
		// Runs after construct, so iErrorList is complete at this point.
		BasicDialog lCurrentDialog = iController.getCurrentDialog();
		if (lCurrentDialog != null)
		{
			// aktuellen Dialog aktualisieren
			if (lCurrentDialog instanceof AbrechnungHistorieDialog)
			{
				((AbrechnungHistorieDialog) lCurrentDialog).updatePanelData(iRechnungenList);
			}
			else
			{
				// Dialogs other than the billing history dialog reload their data without the list
				// of invoices.
				lCurrentDialog.updatePanelData();
			}
		}
		else if (iController instanceof DanRDummyController)
		{
			// With no dialog open, only a dummy controller gets its business object refreshed.
			iController.refreshBusinessObject();
		}

		// The error report is built and printed only when at least one entry was recorded.
		if (!iErrorList.isEmpty())
		{
			MDRechnungenPerMailFehlermeldungReportHandler lHandler = new MDRechnungenPerMailFehlermeldungReportHandler();
			lHandler.setData(iErrorList);
			// The report is not tied to a single resident.
			var lReportHandler = new MDReportHandler((Bewohner) null);
			lReportHandler.print(lHandler.buildDocument());
		}
	}

	private void sendRechnungenEMail(Map<EMailEinstellungFeldTyp, List<EMailEinstellung>> pEinstellungenMap,
			List<Rechnung> pRechnungenList, String pPDFFilename, ArrayList<DanRReportDocumentClassicDefault> pEmpfaengerDokumenteList) throws Exception
	{
		// Checks the recipient of the first invoice only; without a salutation the check fails
		// before any PDF is rendered.
		if (pRechnungenList.get(0).getEmpfaenger().getAnrede() == null)
		{
			throw new DanValidationException("Für den Empfänger ist keine Anrede hinterlegt.");
		}

		var lRechnungenPDF = createRechnungenPDF(pEmpfaengerDokumenteList);
		var lDanEmailAttachment = new DanEmailAttachment(pPDFFilename, lRechnungenPDF);
		var lRechnungenPerMailVersendenHandler = new RechnungenPerMailVersendenHandler(pEinstellungenMap);
		lRechnungenPerMailVersendenHandler.sendRechnungen(pRechnungenList, lDanEmailAttachment);
	}

	/**
	 * Renders all given documents into a single PDF held in memory, with no preview and no
	 * progress display, and returns its bytes.
	 */
	private byte[] createRechnungenPDF(ArrayList<DanRReportDocumentClassicDefault> pEmpfaengerRechnungen) throws Exception
	{
		var lDirectToPdfStream = new ByteArrayOutputStream();

		var lReport = new DanRReportTable(null, DanReport.getExternalReportPath());
		lReport.setMainModelList(pEmpfaengerRechnungen);

		var lPreviewData = new WBRPreviewData();
		lPreviewData.setMitPreview(false);
		lPreviewData.setDirectToPdf(true);
		lPreviewData.setDirectWithProgress(false);
		lPreviewData.setDirectToPdfStream(lDirectToPdfStream);
		lReport.print(lPreviewData);

		return lDirectToPdfStream.toByteArray();
	}

	private String buildRechnungszeitraum(List<Rechnung> pRechnungenList)
	{
		// The list is never empty because groupingBy only creates groups that hold invoices, so
		// get() finds a value. The period runs from the earliest valid-from date to the latest
		// valid-to date.
		var lVon = pRechnungenList.stream().map(Rechnung::getGueltigVon).min(DanUtil.comparingDanDate(Function.identity(), true)).get();
		var lBis = pRechnungenList.stream().map(Rechnung::getGueltigBis).max(DanUtil.comparingDanDate(Function.identity(), true)).get();
		var lZeitraum = DanDateUtil.getMonatsnamenJahrString(lVon);
		// The same month gives one month name; for example, January to March gives the January and
		// March names joined by "_".
		if (!DanDate.isGleicherMonat(lVon, lBis))
		{
			lZeitraum += "_" + DanDateUtil.getMonatsnamenJahrString(lBis);
		}
		return lZeitraum;
	}

	/**
	 * Führt einen Versand der Rechnungen/Selbstzahler-Rechnungen durch.
	 * 
	 * @param pController Controller
	 * @param pRechnungenList liste mit Rechnungen oder Selbstzahler Rechnungen
	 * @param pKeyFrage Key für ResourceBundle für die Frage, oder null wenn keine Frage gestellt werden soll.
	 */
	public static void startSendRechnungen(BasicController pController, ArrayList<Rechnung> pRechnungenList, String pKeyFrage)
	{
		try
		{
			// nur Rechnungen übergeben, welche auch per Mail versendet werden
			var lRechnungenList = new ArrayList<Rechnung>(pRechnungenList);
			lRechnungenList.removeIf(pRechnung -> !pRechnung.getEmpfaenger().isRechnungPerMail());

			if (!lRechnungenList.isEmpty())
			{
				var lResource = DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.abrechnung");
				// A null key starts sending without asking; otherwise only a yes answer starts it.
				if (pKeyFrage == null
						|| AbstractController.YES_OPTION.equals(pController.showYesNoMessageBox(lResource.getString(pKeyFrage), lResource.getString("dialog.email.versenden.titel"))))
				{
					new RechnungenPerMailVersendenThread(pController, lRechnungenList).startProgress();
				}
			}
		}
		catch (Exception pEx)
		{
			// Exceptions raised before the thread starts are shown to the user through the
			// controller.
			pController.findAndShowErrorMessage(pEx);
		}
	}
}
