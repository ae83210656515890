package dan.finanz.sepa;

import dan.controlling.basic.BasicController;
import dan.database.DanConnection;
import dan.gui.DanFileChooser;
import dan.gui.DanFileChooserUtil;
import dan.stammdaten.businessObjects.Bank;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.MandantAdresse;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.util.DanDate;
import dan.util.Uhr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Die SEPA-Ueberweisung der Gutschriften (Rechnungen mit getGutschriftFuerRechnung) an ihre Empfaenger: Zahler ist der
 * Mandant mit Name und Bankverbindung seiner Einrichtungsadresse, je Gutschrift eine Transaktion an IBAN/BIC des
 * Empfaengers.
 */
public class SEPAGutschriftDatei
{
	/**
	 * Schreibt das Dokument (SEPAXMLGutschriftCreate) fuer die Gutschriften unter pRechnungen in pDatei. Rechnungen ohne
	 * Gutschrift und Empfaenger ohne IBAN stehen in pMeldungen und bleiben aus der Datei; ohne IBAN des Mandanten wird
	 * nichts geschrieben.
	 * @return die Anzahl der Transaktionen in der Datei (0: keine Datei)
	 */
	public static int schreibe(DanConnection pConnection, List<Rechnung> pRechnungen, File pDatei, ArrayList<String> pMeldungen) throws Exception
	{
		MandantAdresse lAdresse = pConnection.getCurrentMandant().getAdressdaten();
		// Without a Mandant IBAN (null or blank), no file is written and 0 is returned with a
		// message.
		if (lAdresse == null || SEPAHelper.isEmtpy(lAdresse.getBankIban()))
		{
			pMeldungen.add("Beim Mandanten (Einrichtungsadresse) ist keine Bankverbindung (IBAN) hinterlegt.");
			return 0;
		}
		DanDate lJetzt = Uhr.getTime();
		// One identifier, "GS" plus the timestamp to the second, serves as both message id and
		// payment information id.
		String lKennung = "GS" + lJetzt.toFreeFormatString("yyyyMMddHHmmss");
		// The payer name is the address's Nachname with umlauts rewritten, as is every name and
		// text passed on.
		String lName = SEPAHelper.replaceUmlaute(lAdresse.getNachname());
		// The requested execution date is the time of the export.
		SEPAPaymentGutschriftData lZahlung = new SEPAPaymentGutschriftData(SEPA_Version.getCurrentVersion(), lKennung, lJetzt, lName, lAdresse.getBankIban(),
			getBic(lAdresse));
		for (Rechnung lGutschrift : pRechnungen)
		{
			Rechnung lFuer = lGutschrift.getGutschriftFuerRechnung();
			// Entries that are not credit notes go into pMeldungen and are skipped, so one bad
			// entry does not stop the others.
			if (lFuer == null)
			{
				pMeldungen.add(lGutschrift.getArt() + lGutschrift.getNummer() + " ist keine Gutschrift.");
				continue;
			}
			// The recipient is loaded by id before its IBAN is read. Recipients without an IBAN
			// are reported and skipped.
			Person lEmpfaenger = (Person)BusinessObjectUtil.getBusinessObject(lGutschrift.getEmpfaenger().getId(), Person.class);
			if (SEPAHelper.isEmtpy(lEmpfaenger.getBankIban()))
			{
				pMeldungen.add("Gutschrift " + lGutschrift.getNummer() + ": " + lEmpfaenger.getNachnameVorname() + " hat keine IBAN.");
				continue;
			}
			Rechnung lRechnung = (Rechnung)BusinessObjectUtil.getBusinessObject(lFuer.getId(), Rechnung.class);
			// abs() turns a negative credit total into a positive transfer amount: -150.00 becomes
			// 150.00. The BIC is null when the recipient has no Bankverbindung.
			lZahlung.addTransaktion(new SEPAGutschriftTransaktion(lGutschrift.getArt() + lGutschrift.getNummer(), lGutschrift.getGesamtSumme().getWert().abs(),
				SEPAHelper.replaceUmlaute(lEmpfaenger.getVornameNachname()), lEmpfaenger.getBankIban().replace(" ", ""), getBic(lEmpfaenger),
				SEPAHelper.replaceUmlaute("Gutschrift " + lGutschrift.getNummer() + " zur Rechnung " + lRechnung.getNummer() + " vom " + lRechnung.getDatum())));
		}
		// With no transaction, no file is written, even though a Mandant IBAN exists.
		if (lZahlung.getNrTransaktionen() == 0)
		{
			return 0;
		}
		SEPAHeaderInfo lKopf = new SEPAHeaderInfo(lKennung, lJetzt, lName, lZahlung);
		// The XML is written as UTF-8, replacing the file's content.
		Files.write(pDatei.toPath(), SEPAXMLGutschriftCreate.getXMLSEPAGutschriftDokument(lKopf, lZahlung).toXmlString().getBytes(StandardCharsets.UTF_8));
		return lZahlung.getNrTransaktionen();
	}

	/** Start aus der Historie der Abrechnung: die markierten Gutschriften in die Datei, die der Benutzer waehlt */
	public static void starte(BasicController pController, List<Rechnung> pRechnungen)
	{
		try
		{
			DanFileChooser lAuswahl = new DanFileChooserUtil().buildFileChooser();
			// The suggested name carries a timestamp so repeated exports do not propose the same
			// file.
			lAuswahl.setSelectedFile(new File(System.getProperty("user.home"), "SEPA_Gutschriften_" + Uhr.getTime().toFreeFormatString("yyyyMMdd_HHmmss") + ".xml"));
			if (lAuswahl.showSaveDialog(pController.getBasicWindow()) == JFileChooser.APPROVE_OPTION)
			{
				ArrayList<String> lMeldungen = new ArrayList<>();
				int lAnzahl = schreibe(pController.getDanConnection(), pRechnungen, lAuswahl.getSelectedFile(), lMeldungen);
				// The summary is inserted ahead of the individual messages, so it is shown first.
				lMeldungen.add(0, lAnzahl == 0 ? "Es wurde keine SEPA-Datei geschrieben." : "Die SEPA-Datei " + lAuswahl.getSelectedFile() + " enthält " + lAnzahl
					+ " Überweisung(en).");
				pController.showInformationMessageBox(String.join("\n", lMeldungen));
			}
		}
		catch (Exception pEx)
		{
			pController.findAndShowErrorMessage(pEx);
		}
	}

	private static String getBic(Person pPerson) throws Exception
	{
		Bank lBank = pPerson.getBankverbindung();
		// Without a Bankverbindung the BIC is null.
		return lBank == null ? null : (String)lBank.readFallsSpalteNull().getValue(Bank.BANK_BIC);
	}
}
