/*
 * Builds a DTA file of invoices to one fund. It first checks that the client IK, the fund's IK and
 * an SGB V version for today are present. Each invoice with positions of group A then becomes one
 * message, written through the shared DTA_Container, which collects segment errors. The receiving
 * office and the cost-bearer IK come from the DAV info of the first usable invoice. Messages that
 * added errors are left out; the others are wrapped in UNA, UNB and UNZ, the whole text is parsed
 * again and written to disk, and the included invoices are saved together with a new
 * DTA_Uebergabe. starte is the screen entry that selects the invoices and the target file.
 */
package dan.finanz.dta;

import dan.controlling.basic.BasicController;
import dan.database.DanConnection;
import dan.finanz.dta.exception.DTAException;
import dan.finanz.dta.model.DAV_Info;
import dan.finanz.dta.model.DAV_Info_Sammel;
import dan.finanz.dta.syntax.DTA_Version;
import dan.finanz.dta.syntax.EDI;
import dan.finanz.dta.syntax.SLLA_A;
import dan.finanz.dta.writer.DTA_Container;
import dan.finanz.dta.writer.DTA_Writer_SLLA_A;
import dan.gui.DanFileChooser;
import dan.gui.DanFileChooserUtil;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.DTA_Kostentraeger;
import dan.stammdaten.businessObjects.DTA_Uebergabe;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.MandantAdresse;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.util.DTA_Verfahren;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Sammelgruppe;
import dan.util.Uhr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Schreibt die DTA-Datei (SLLA der Sammelgruppe A, Hilfsmittel nach § 302 SGB V) fuer Rechnungen an einen
 * Kostentraeger: UNA/UNB, je Rechnung eine Nachricht UNH, FKT, REC, je Bewohner INV und NAD mit den Segmenten von
 * DTA_Writer_SLLA_A, UNT, zuletzt UNZ.
 */
public class DTA_SLLA_A_Handler extends DTA_Handler
{
	/**
	 * Used for the queries and for saving the handover.
	 */
	private final DanConnection iConnection;

	public DTA_SLLA_A_Handler(DanConnection pConnection)
	{
		iConnection = pConnection;
		initSyntax();
	}

	/** Der Dateiname: "SL", das Verfahren SGB V an Stelle 3-4 (wie getDTA_Verfahren ihn liest), Datum und Uhrzeit */
	public static String getDateiname(DanDate pZeitpunkt)
	{
		// The time part is month, day, hour, minute and second: for example 3 March at 14:05:09
		// gives "0303140509" after the prefix and the procedure tag.
		return "SL" + DTA_Verfahren.SGB_V.getDatabaseTag() + pZeitpunkt.toFreeFormatString("MMddHHmmss");
	}

	/**
	 * Schreibt die Datei pDatei mit den Rechnungen pRechnungen an den Kostentraeger pEmpfaenger. Fehlt eine Einstellung
	 * (IK des Mandanten oder der Kasse, Datenannahmestelle, Version), steht nur die Meldung in pMeldungen. Eine Rechnung,
	 * deren Segmente Fehler haben (z.B. ohne Verordnung), bleibt mit den Fehlern in pMeldungen aus der Datei.
	 * @return die Anzahl der Rechnungen in der Datei (0: keine Datei)
	 */
	public int schreibe(Person pEmpfaenger, List<Rechnung> pRechnungen, File pDatei, ArrayList<String> pMeldungen) throws Exception
	{
		MandantAdresse lAdresse = iConnection.getCurrentMandant().getAdressdaten();
		String lIKMandant = lAdresse == null ? null : lAdresse.getInstitutionsKennzeichen();
		Kostentraeger lKasse = (Kostentraeger)BusinessObjectUtil.getBusinessObject(pEmpfaenger.getId(), Kostentraeger.class);
		DTA_Version lVersion = DTA_Version.getCurrentVersion(DTA_Verfahren.SGB_V);
		// All three settings are checked before returning, so the user sees every missing one at
		// once; the check uses pMeldungen itself, so it must be empty on entry or any message
		// already in it also stops the file.
		if (DanUtil.isEmpty(lIKMandant))
		{
			pMeldungen.add("Beim Mandanten (Einrichtungsadresse) ist kein Institutionskennzeichen hinterlegt.");
		}
		if (DanUtil.isEmpty(lKasse.getInstitutionsKennzeichen()))
		{
			pMeldungen.add("Bei " + lKasse.getName() + " ist kein IK Krankenkasse hinterlegt.");
		}
		if (lVersion == null)
		{
			pMeldungen.add("Für heute gilt keine DTA-Version (SGB V).");
		}
		if (!pMeldungen.isEmpty())
		{
			return 0;
		}
		DanDate lJetzt = Uhr.getTime();
		// Interchange reference from the write time (two-digit year, month, day, hour, minute,
		// second), used in UNB and again in UNZ.
		String lReferenz = lJetzt.toFreeFormatString("yyMMddHHmmss");
		DTA_Container lContainer = new DTA_Container(lVersion);
		StringBuffer lNachrichten = new StringBuffer();
		String lAnnahmestelle = null;
		String lIKKostentraeger = null;
		// Number of invoices taken into the file; it also numbers the messages.
		int lAnzahl = 0;
		// Invoices that made it into the file; at the end the handover is put in front of them and
		// the list is saved.
		ArrayList<BusinessObject> lInDatei = new ArrayList<>();
		for (Rechnung lRechnung : pRechnungen)
		{
			ArrayList<RechnungsPosition> lPositionen = new ArrayList<>();
			for (RechnungsPosition lPosition : RechnungsPosition.queryPositionenFuerRechnungsReport(lRechnung.getId()))
			{
				// Only positions whose service belongs to group A are billed here; an invoice
				// without any such position is reported and skipped.
				if (Sammelgruppe.A.getSchluessel().equals(lPosition.getLeistung().getSammelgruppe()))
				{
					lPositionen.add(lPosition);
				}
			}
			if (lPositionen.isEmpty())
			{
				pMeldungen.add("Rechnung " + lRechnung.getNummer() + ": keine Position der Sammelgruppe A (Hilfsmittel).");
				continue;
			}
			// Resolved only once, from the first invoice that has group A positions, and then used
			// for the whole file.
			if (lAnnahmestelle == null)
			{
				DAV_Info lInfo = DAV_Info.queryDAVInfo(lKasse, lRechnung.getAbrechnungscodeDTA(lPositionen));
				// A collective DAV info is expanded into its entries; otherwise the single info is
				// the only entry.
				ArrayList<DAV_Info> lInfos = lInfo instanceof DAV_Info_Sammel ? ((DAV_Info_Sammel)lInfo).getDAV_INFO_List() : new ArrayList<>(List.of(lInfo));
				for (DAV_Info lEintraege : lInfos)
				{
					// The first entry with a DAV link with EB wins, then one without EB; the
					// cost-bearer IK is taken from the first entry that has one, whatever was
					// found for the receiving office.
					lAnnahmestelle = lAnnahmestelle != null ? lAnnahmestelle : partner(lEintraege.getKostentraeger(SLLA_A.SCHLUESSEL_ART_VERKNUEPFUNG_DAV_MIT_EB));
					lAnnahmestelle = lAnnahmestelle != null ? lAnnahmestelle : partner(lEintraege.getKostentraeger(SLLA_A.SCHLUESSEL_ART_VERKNUEPFUNG_DAV_OHNE_EB));
					lIKKostentraeger = lIKKostentraeger != null ? lIKKostentraeger : partner(lEintraege.getKostentraeger(SLLA_A.SCHLUESSEL_ART_VERKNUEPFUNG_IK_KOSTENTRAEGER));
				}
				if (lAnnahmestelle == null)
				{
					pMeldungen.add("Für " + lKasse.getName() + " (IK " + lKasse.getInstitutionsKennzeichen()
						+ ") ist keine Datenannahmestelle bekannt: die Kostenträgerdatei (KOTR) einlesen.");
					// Without a receiving office the file cannot be addressed, so the whole run
					// ends here, including invoices that were already assembled.
					return 0;
				}
			}
			// The invoice gets the loaded Kostentraeger as recipient before its segments are
			// written.
			lRechnung.setEmpfaenger(lKasse);
			// Error count before this message; any errors added beyond it belong to this invoice.
			int lFehler = lContainer.getFehler().size();
			StringBuffer lNachricht = new StringBuffer();
			// Message reference from the position in the file: the first included invoice gets
			// "00001", and skipped invoices do not use up a number.
			String lNachrichtenReferenz = String.format("%05d", lAnzahl + 1);
			// UNH, FKT, REC; je Bewohner INV und NAD, dann die des Writers; zuletzt UNT
			int lSegmente = 3;
			SLLA_A.UNH.write("UNH", lNachricht, lContainer);
			SLLA_A.UNH_Nachrichtenreferenz.write(lNachrichtenReferenz, lNachricht, lContainer);
			SLLA_A.UNH_Nachrichtenkennung.write(new String[] { SLLA_A.NACHRICHT_TYPE_SLLA, lVersion.getVersionsnummer(), "0", "0" }, lNachricht, true);
			SLLA_A.FKT.write("FKT", lNachricht, lContainer);
			SLLA_A.FKT_Verarbeitungskennzeichen.write("01", lNachricht, lContainer);
			SLLA_A.FKT_Freifeld.write("", lNachricht, lContainer);
			SLLA_A.FKT_IK_Leistungserbringer.write(lIKMandant, lNachricht, lContainer);
			// FKT names the cost-bearer IK from the KOTR link when there is one, otherwise the
			// fund's own IK.
			SLLA_A.FKT_IK_Kostentraeger.write(lIKKostentraeger != null ? lIKKostentraeger : lKasse.getInstitutionsKennzeichen(), lNachricht, lContainer);
			SLLA_A.FKT_IK_Krankenkasse.write(lKasse.getInstitutionsKennzeichen(), lNachricht, lContainer);
			SLLA_A.FKT_IK_Rechnungssteller.write("", lNachricht, true, lContainer);
			SLLA_A.REC.write("REC", lNachricht, lContainer);
			SLLA_A.REC_Nummer.write(new String[] { String.valueOf(lRechnung.getNummer()), "0" }, lNachricht);
			SLLA_A.REC_Datum.write(lRechnung.getDatum().toFreeFormatString("yyyyMMdd"), lNachricht, lContainer);
			SLLA_A.REC_Rechnungsart.write("1", lNachricht, true, lContainer);
			// je Bewohner (bei einer Sammelrechnung mehrere) ein Versicherter mit seinen Positionen
			LinkedHashMap<Long, ArrayList<RechnungsPosition>> lJeBewohner = new LinkedHashMap<>();
			// Groups positions by resident id in order of first appearance, so a collective
			// invoice gets one INV and NAD block per resident.
			for (RechnungsPosition lPosition : lPositionen)
			{
				lJeBewohner.computeIfAbsent(lPosition.getBewohner().getId(), pId -> new ArrayList<>()).add(lPosition);
			}
			for (Long lBewohnerId : lJeBewohner.keySet())
			{
				Bewohner lBewohner = (Bewohner)BusinessObjectUtil.getBusinessObject(lBewohnerId, Bewohner.class);
				KostentraegerBeziehung lBeziehung = null;
				// Of the relations of this kind and period, the last one pointing to this fund is
				// used; if none does, number and status are written as null.
				for (KostentraegerBeziehung lKandidat : KostentraegerBeziehung.createQuery(KostentraegerBeziehung.class, lRechnung.getKostentraegerArt(),
					lBewohnerId, lRechnung.getGueltigVon(), lRechnung.getGueltigBis()).<KostentraegerBeziehung>executeQuery(iConnection))
				{
					lBeziehung = lKandidat.getKostentraeger().getId().equals(lKasse.getId()) ? lKandidat : lBeziehung;
				}
				SLLA_A.INV.write("INV", lNachricht, lContainer);
				SLLA_A.INV_Versicherten_Nr.write(lBeziehung == null ? null : lBeziehung.getVersicherungsNr(), lNachricht, lContainer);
				SLLA_A.INV_Versicherten_Status.write(lBeziehung == null ? null : lBeziehung.getVersichertenStatus(), lNachricht, lContainer);
				SLLA_A.INV_Freifeld.write("", lNachricht, lContainer);
				SLLA_A.INV_Belegnummer.write(String.valueOf(lRechnung.getNummer()), lNachricht, lContainer);
				SLLA_A.INV_BesondereVersorgung.write("", lNachricht, true, lContainer);
				SLLA_A.NAD.write("NAD", lNachricht, lContainer);
				SLLA_A.NAD_Nachname.write(lBewohner.getNachname(), lNachricht, lContainer);
				SLLA_A.NAD_Vorname.write(lBewohner.getVorname(), lNachricht, lContainer);
				SLLA_A.NAD_Geburtsdatum.write(lBewohner.getGeburtsdatum() == null ? null : lBewohner.getGeburtsdatum().toFreeFormatString("yyyyMMdd"), lNachricht,
					lContainer);
				SLLA_A.NAD_Strasse_Nr.write(lBewohner.getStrasse(), lNachricht, lContainer);
				SLLA_A.NAD_Plz.write(lBewohner.getPostleitzahl(), lNachricht, lContainer);
				SLLA_A.NAD_Wohnort.write(lBewohner.getOrt(), lNachricht, lContainer);
				SLLA_A.NAD_Laenderkennzeichen.write("", lNachricht, true, lContainer);
				// INV and NAD add two segments; the writer receives the count so far plus these
				// two, and its return value becomes the count carried to the next resident.
				lSegmente = new DTA_Writer_SLLA_A(lContainer, new KostenaufteilungID47370_GueltigVon(), lSegmente + 2).writeSLLAZusatzSegmente(lRechnung,
					lNachricht, lBewohner, lJeBewohner.get(lBewohnerId), false);
			}
			SLLA_A.UNT.write("UNT", lNachricht, lContainer);
			// Adds one for UNT itself, in six digits: a count of 11 after the last resident gives
			// "000012".
			SLLA_A.UNT_Anzahl_Segmente.write(String.format("%06d", lSegmente + 1), lNachricht, lContainer);
			SLLA_A.UNT_Nachrichtenreferenz.write(lNachrichtenReferenz, lNachricht, true, lContainer);
			// New errors drop this invoice: its message is discarded and the errors are listed
			// under its number, while later invoices are still processed.
			if (lContainer.getFehler().size() > lFehler)
			{
				pMeldungen.add("Rechnung " + lRechnung.getNummer() + " ist nicht in der Datei:");
				pMeldungen.addAll(lContainer.getFehler().subList(lFehler, lContainer.getFehler().size()));
				continue;
			}
			lNachrichten.append(lNachricht);
			lInDatei.add(lRechnung);
			lAnzahl++;
		}
		// If no invoice came through without errors, there is no file and no handover.
		if (lAnzahl == 0)
		{
			return 0;
		}
		StringBuffer lDatei = new StringBuffer();
		EDI.UNA.write("UNA", lDatei, lContainer);
		// Appended unchanged right after the UNA tag.
		lDatei.append(":+.? '");
		EDI.UNB.write("UNB", lDatei, lContainer);
		EDI.UNB_Syntax.write(new String[] { "UNOC", "3" }, lDatei);
		EDI.UNB_Absender.write(lIKMandant, lDatei, lContainer);
		EDI.UNB_Empfaenger.write(lAnnahmestelle, lDatei, lContainer);
		EDI.UNB_Erstellung.write(new String[] { lJetzt.toFreeFormatString("yyyyMMdd"), lJetzt.toFreeFormatString("HHmm") }, lDatei);
		EDI.UNB_Referenz.write(lReferenz, lDatei, lContainer);
		EDI.UNB_Passwort.write("", lDatei, lContainer);
		// The name inside UNB comes from the write time, so it can differ from the file name the
		// user chose.
		EDI.UNB_Dateiname.write(getDateiname(lJetzt), lDatei, lContainer);
		EDI.UNB_Schluessel.write(Sammelgruppe.A.getSchluessel(), lDatei, true, lContainer);
		lDatei.append(lNachrichten);
		EDI.UNZ.write("UNZ", lDatei, lContainer);
		// Number of messages in six digits; for example 3 invoices give "000003".
		EDI.UNZ_Anzahl_Nachrichten.write(String.format("%06d", lAnzahl), lDatei, lContainer);
		EDI.UNZ_Referenz.write(lReferenz, lDatei, true, lContainer);
		try
		{
			// die Datei muss sich mit der Syntax wieder lesen lassen
			EDI.DOKUMENT.parse(lDatei);
		}
		catch (DTAException pEx)
		{
			pMeldungen.add(pEx.getMessage());
			return 0;
		}
		// Reached only when the text parsed without error; written as ISO-8859-1, the charset the
		// KOTR reader also uses.
		Files.write(pDatei.toPath(), lDatei.toString().getBytes(StandardCharsets.ISO_8859_1));
		// die Rechnungen der Datei gehoeren zu einer DTA-Uebergabe und werden nicht noch einmal uebergeben
		DTA_Uebergabe lUebergabe = new DTA_Uebergabe();
		lUebergabe.setDatum(lJetzt);
		lUebergabe.setValue(DTA_Uebergabe.DTAU_BEZEICHNUNG, getDateiname(lJetzt));
		for (BusinessObject lRechnung : lInDatei)
		{
			((Rechnung)lRechnung).setDTAUebergabe(lUebergabe);
		}
		// The handover goes first in the list, ahead of the invoices that refer to it, and
		// everything is saved in one call.
		lInDatei.add(0, lUebergabe);
		TransactionHandler.save(iConnection, lInDatei, null);
		// Counts only the invoices that are actually in the file.
		return lAnzahl;
	}

	/**
	 * Start vom Schirm Kranken-/Pflegekassen: die Rechnungen (SGB V) an die Kasse pKasse, die noch keine DTA-Uebergabe
	 * haben, in die Datei, die der Benutzer waehlt; danach das Ergebnis und die Meldungen.
	 */
	public static void starte(BasicController pController, Person pKasse)
	{
		try
		{
			ArrayList<Rechnung> lRechnungen = new ArrayList<>();
			// Takes the SGB V invoices without a handover and keeps those whose recipient id
			// equals the fund's id.
			for (Object lRechnung : Rechnung.queryRechnungenOhneDTAUebergabe(null, null, null, DTA_Verfahren.SGB_V, false))
			{
				if (((Rechnung)lRechnung).getEmpfaenger().getId().equals(pKasse.getId()))
				{
					lRechnungen.add((Rechnung)lRechnung);
				}
			}
			if (lRechnungen.isEmpty())
			{
				pController.showInformationMessageBox("An " + pKasse.getNachname() + " gibt es keine Rechnungen ohne DTA-Übergabe.");
				return;
			}
			DanFileChooser lAuswahl = new DanFileChooserUtil().buildFileChooser();
			// Proposes a name in the user's home folder, built from the current time.
			lAuswahl.setSelectedFile(new File(System.getProperty("user.home"), getDateiname(Uhr.getTime())));
			if (lAuswahl.showSaveDialog(pController.getBasicWindow()) == JFileChooser.APPROVE_OPTION)
			{
				ArrayList<String> lMeldungen = new ArrayList<>();
				int lAnzahl = new DTA_SLLA_A_Handler(pController.getDanConnection()).schreibe(pKasse, lRechnungen, lAuswahl.getSelectedFile(), lMeldungen);
				// The summary line goes in front of the messages collected by schreibe, and all
				// are shown in one box.
				lMeldungen.add(0, lAnzahl == 0 ? "Es wurde keine DTA-Datei geschrieben." : "Die DTA-Datei " + lAuswahl.getSelectedFile() + " enthält " + lAnzahl
					+ " Rechnung(en).");
				pController.showInformationMessageBox(String.join("\n", lMeldungen));
			}
		}
		catch (Exception pEx)
		{
			// Any exception from the query, the file dialog or schreibe is shown as an error
			// message.
			pController.findAndShowErrorMessage(pEx);
		}
	}

	/**
	 * The IK of the linked partner, or null when there is no such link.
	 */
	private static String partner(DTA_Kostentraeger pEintrag)
	{
		return pEintrag == null ? null : pEintrag.getInstituskennzeichen();
	}
}
