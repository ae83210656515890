/*
 * Drives the DTA and SEPA features through the real screens, as a user would. CareMasken logs in,
 * opens screens, clicks buttons, waits for dialogs and collects the messages shown, while
 * FinanzTestDaten creates the test data. All files are read from or written to one temporary
 * folder shared by the class. The KOTR test checks the import messages and the stored
 * DTA_Kostentraeger rows. The DTA test creates three Hilfsmittel invoices, gives two of them a
 * Verordnung through the Bewohner screen, and then checks the exported file segment by segment.
 * The SEPA test marks credit notes in the history dialog and reads the saved XML back with XPath.
 */
package dan.finanz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import dan.application.Application;
import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.database.QueryDefinition;
import dan.finanz.abrechnung.AbrechnungController;
import dan.module.DTAVerordnung;
import dan.stammdaten.adressen.krankenpflegekasse.KrankenPflegeKasseController;
import dan.stammdaten.businessObjects.Arzt;
import dan.stammdaten.businessObjects.Bank;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.DTA_Kostentraeger;
import dan.stammdaten.businessObjects.Krankenkasse;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.Zuzahlungs_Historie;
import dan.stammdaten.businessObjects.util.Zuzahlungskennzeichen;
import dan.test.CareMasken;
import dan.util.DanDate;
import dan.util.DanRootDir;
import dan.util.KostentraegerArt;
import dan.util.Personentyp;

/**
 * DTA und SEPA, wie der Benutzer sie startet: die Kostentraegerdateien (KOTR) vom Schirm Kranken-/Pflegekassen, die
 * DTA-Datei aus der Rechnungshistorie der Kasse, die SEPA-Ueberweisung von Gutschriften aus der Historie der Abrechnung.
 */
class DTAundSEPAStartTest {

	/**
	 * Static, so every test shares one temporary folder; the KOTR test points the application root
	 * there.
	 */
	@TempDir
	static Path sTemp;

	/**
	 * The Krankenkasse payer type, used for every relation and invoice in the DTA test.
	 */
	private static final KostentraegerArt KK = KostentraegerArt.createKrankenkasseKostentraegerArt();

	/**
	 * Created on the first verordnet call and reused afterwards, so every Verordnung names the
	 * same doctor.
	 */
	private static Arzt sArzt;

	@BeforeAll
	static void anmelden() throws Exception {
		CareMasken.anmelden();
		// die Masken oeffnen mit einem neuen, unveraenderten Datensatz: ihn nicht speichern
		CareMasken.antworte("Nein");
		FinanzTestDaten.connect();
		// Gives the Mandant address a bank with this BIC.
		FinanzTestDaten.mandantAdresse(bank("BYLADEM1001"));
	}

	private static Bank bank(String pBic) throws Exception {
		Bank lBank = new Bank();
		lBank.setValue(Bank.BANK_NAME, "Bank " + pBic);
		lBank.setValue(Bank.BANK_BIC, pBic);
		FinanzTestDaten.save(lBank);
		return lBank;
	}

	@Test
	void kostentraegerdateienVomKassenschirm() throws Exception {
		Krankenkasse lKasse = new Krankenkasse();
		lKasse.setPersonentyp(Personentyp.KRANKEN_PFLEGE_KASSE);
		lKasse.setNachname("AOK Kotr");
		// The IK matches the one in the KOTR data below, so the import can assign its entries to
		// this Kasse.
		lKasse.setInstitutionsKennzeichen("101317004");
		FinanzTestDaten.save(lKasse);
		Path lOrdner = Files.createDirectories(sTemp.resolve(Application.APPLICATION_DTA_KOTR_PFAD));
		// The KOTR content is written in ISO-8859-1 under a name the import accepts.
		Files.write(lOrdner.resolve("AO05Q124.ke0"), ("UNA:+.? 'UNB+UNOC:3+109905003+999999999+20240101:1200+00001++KOTR0'"
				+ "UNH+00001+KOTR:02:001:KV'IDK+101317004+99+AOK Kotr'VDT+20240101'FKT+01'VKG+01+101317004+++07+1+++00'VKG+03+109905003+5++07'"
				+ "NAM+01+AOK Kotr'ANS+1+44269+Dortmund'UNT+000009+00001'"
				+ "UNH+00002+KOTR:02:001:KV'IDK+108018007+99+BKK X'FKT+01'NAM+01+BKK X'ANS+1+10115+Berlin'UNT+000006+00002'UNZ+000002+00001'")
				.getBytes(StandardCharsets.ISO_8859_1));
		// A file whose name does not fit the expected pattern; the import must report it and carry
		// on.
		Files.write(lOrdner.resolve("liesmich.txt"), new byte[] { '-' });
		// Points the application root at the temporary folder, so the import reads the folder
		// created above.
		System.setProperty(DanRootDir.PROPERTY_ROOT_DIR, sTemp.toString());

		KrankenPflegeKasseController lController = CareMasken.oeffne("Kranken-/Pflegekassen", KrankenPflegeKasseController.class);
		// Clicks later, so that a dialog the button may open does not block the test thread.
		CareMasken.klickeSpaeter(CareMasken.knopf(lController.getBasicPanel(), "Kostenträgerdateien einlesen"));
		StringBuilder lMeldungen = new StringBuilder();
		// Each poll appends the current messages to the builder until the file name shows up, so
		// earlier texts stay searchable for the assertions below.
		CareMasken.warte(() -> lMeldungen.append(CareMasken.meldungen()).indexOf("AO05Q124.ke0") >= 0 ? lMeldungen : null);

		assertTrue(lMeldungen.indexOf("AO05Q124.ke0 (SGB V): 2 Kostenträger, 2 Verknüpfungen für 1 Kasse(n) gespeichert.") >= 0, lMeldungen.toString());
		assertTrue(lMeldungen.indexOf("liesmich.txt: an Stelle 3-4 des Namens steht kein Verfahren") >= 0, lMeldungen.toString());
		QueryDefinition lQuery = new QueryDefinition(DTA_Kostentraeger.class);
		lQuery.setWhereClause(DTA_Kostentraeger.DTAK_PERS_ID + " = ?", lKasse.getId());
		// Ordering by Verknuepfung makes the list order fixed for the comparison below.
		lQuery.setOrderByClause(" ORDER BY " + DTA_Kostentraeger.DTAK_VERKNUEPFUNG);
		ArrayList<String> lEintraege = new ArrayList<>();
		for (DTA_Kostentraeger lEintrag : lQuery.<DTA_Kostentraeger>executeQuery()) {
			lEintraege.add(lEintrag.getIK() + " " + lEintrag.getVerknuepfung() + " " + lEintrag.getInstituskennzeichen() + " "
					+ lEintrag.getValue(DTA_Kostentraeger.DTAK_ABRECHNUNGSCODE));
		}
		// Both stored rows belong to the Kasse's own IK. Their Verknuepfung values are 01 and 03,
		// and neither has an Abrechnungscode.
		assertEquals(List.of("101317004 01 101317004 null", "101317004 03 109905003 null"), lEintraege);
	}

	/** Ein Bewohner mit Beziehung zur Kasse (Versichertennummer pNummer), befreit von der Zuzahlung, und seine Rechnung an sie */
	private static Rechnung hilfsmittelRechnung(Krankenkasse pKasse, String pNachname, String pNummer, String pTagessatz, Leistung pLeistung) throws Exception {
		Bewohner lBewohner = FinanzTestDaten.bewohner(pNachname, null);
		KrankenkassenBeziehung lBeziehung = new KrankenkassenBeziehung();
		lBeziehung.setKostentraegerArt(KK);
		lBeziehung.setBewohner(lBewohner);
		lBeziehung.setValue(KrankenkassenBeziehung.CLKO_PERSKOST_ID, pKasse);
		lBeziehung.setValue(KrankenkassenBeziehung.CLKO_VERSICH_NR_AZ, pNummer);
		lBeziehung.setGueltigVon(new DanDate(1, 1, 2023));
		Zuzahlungs_Historie lBefreit = new Zuzahlungs_Historie();
		lBefreit.setValue(Zuzahlungs_Historie.ZUHI_PERSCLIENT_ID, lBewohner);
		lBefreit.setValue(Zuzahlungs_Historie.ZUHI_KENNZEICHEN, Zuzahlungskennzeichen.BEFREIT);
		lBefreit.setValue(Zuzahlungs_Historie.ZUHI_GUELTIG_VON, new DanDate(1, 1, 2024));
		FinanzTestDaten.save(lBeziehung, lBefreit);
		// One invoice per Bewohner, dated 29 February 2024, at pTagessatz per unit of pLeistung.
		Rechnung lRechnung = FinanzTestDaten.rechnung(lBewohner, pKasse, KK, new DanDate(29, 2, 2024), pTagessatz, pLeistung);
		// befreit: die Abrechnung fuehrt eine Zuzahlung von 0
		RechnungsPosition lPosition = RechnungsPosition.queryPositionenFuerRechnungsReport(lRechnung.getId()).get(0);
		lPosition.setValue(RechnungsPosition.REPO_ZUZAHLUNG, FinanzTestDaten.euro("0.00"));
		FinanzTestDaten.save(lPosition);
		return lRechnung;
	}

	/**
	 * Bewohner, Register Leistungen, Knopf "Verordnungen": im Dialog des Moduls DTA-Verordnungen die Verordnung der Leistung
	 * pLeistung durch den Hausarzt ab Januar 2024 erfassen und speichern
	 */
	private static void verordnet(Rechnung pRechnung, Leistung pLeistung) throws Exception {
		// Saved once, so the Arzt combo box in the dialog lists it.
		if (sArzt == null) {
			sArzt = new Arzt();
			sArzt.setPersonentyp(Personentyp.ARZT);
			sArzt.setNachname("Hausarzt");
			sArzt.setValue("PERS_VERTRAGSARZT_NR", "123456789");
			sArzt.setValue("PERS_BETRIEBSSTAETTEN_NR", "987654321");
			FinanzTestDaten.save(sArzt);
		}
		BewohnerController lController = CareMasken.oeffne("Bewohner", BewohnerController.class);
		Container lRegister = CareMasken.im(() -> {
			// Loads the invoice's Bewohner into the screen and switches to the Leistungen tab
			// inside CareMasken.im.
			lController.reloadAndRequeryMaske(pRechnung.getBewohnerNICHTSammelrechnung().getId());
			lController.getBasicPanel().setTabSelected("Leistungen");
			return lController.getBasicPanel().getTab("Leistungen");
		});
		// The button label "Verordnungen: keine" matches only while the Bewohner has no Verordnung
		// yet.
		CareMasken.klickeSpaeter(CareMasken.knopf(lRegister, "Verordnungen: keine"));
		JDialog lDialog = CareMasken.warte(() -> CareMasken.dialog("Verordnungen (DTA): " + pRechnung.getBewohnerNICHTSammelrechnung().getNachname()));
		CareMasken.im(() -> {
			((JTextField) CareMasken.finde(lDialog, DTAVerordnung.DTAV_GUELTIG_VON)).setText("01.01.2024");
			((JTextField) CareMasken.finde(lDialog, DTAVerordnung.DTAV_VERORDNET_AM)).setText("15.01.2024");
			// The Arzt field gets sArzt, and the Leistung field gets pLeistung; each box selects
			// the item that equals it.
			for (String lAuswahl : new String[] { DTAVerordnung.DTAV_ARZT_ID, DTAVerordnung.DTAV_LEIS_ID }) {
				JComboBox<?> lBox = (JComboBox<?>) CareMasken.finde(lDialog, lAuswahl);
				for (int i = 0; i < lBox.getItemCount(); i++) {
					if (lBox.getItemAt(i).equals(lAuswahl == DTAVerordnung.DTAV_ARZT_ID ? sArzt : pLeistung)) {
						lBox.setSelectedIndex(i);
					}
				}
			}
			// Saves first, then closes.
			CareMasken.knopf(lDialog, "Speichern").doClick();
			CareMasken.knopf(lDialog, "Schließen").doClick();
			return null;
		});
		// Waits until the dialog is gone, so the Verordnung is stored before the caller goes on.
		CareMasken.warte(() -> lDialog.isShowing() ? null : lDialog);
	}

	/** Waehlt im Dateidialog pDatei, wartet auf die Ergebnismeldung und liefert alle Meldungen */
	private static String speichereUnter(File pDatei) throws Exception {
		JFileChooser lAuswahl = CareMasken.warte(() -> {
			// Checks every showing JDialog until one contains a JFileChooser; waiting on null
			// keeps it polling.
			for (Window lWindow : Window.getWindows()) {
				if (lWindow instanceof JDialog && lWindow.isShowing() && CareMasken.suche((JDialog) lWindow, JFileChooser.class) != null) {
					return CareMasken.suche((JDialog) lWindow, JFileChooser.class);
				}
			}
			return null;
		});
		CareMasken.im(() -> {
			lAuswahl.setSelectedFile(pDatei);
			// approveSelection acts like the user's confirm button and starts the export.
			lAuswahl.approveSelection();
			return null;
		});
		StringBuilder lMeldungen = new StringBuilder();
		// Collects messages until one contains "-Datei"; this text appears in the DTA and SEPA
		// messages the callers check for.
		return CareMasken.warte(() -> lMeldungen.append(CareMasken.meldungen()).indexOf("-Datei") >= 0 ? lMeldungen.toString() : null);
	}

	@Test
	void dtaDateiAusDerRechnungshistorieDerKasse() throws Exception {
		Leistung lInkontinenz = FinanzTestDaten.leistung("H01", "Inkontinenzhilfen", FinanzTestDaten.sachkonto(8410));
		// These codes reappear in the EHI segment of the file checked below.
		lInkontinenz.setValue("LEIS_ABRECHNUNGS_CODE", "15");
		lInkontinenz.setValue("LEIS_VERZEICH_NR", "1599999999");
		lInkontinenz.setValue("LEIS_GRUPPEN_SCHLUESSEL", "A");
		Krankenkasse lKasse = new Krankenkasse();
		lKasse.setPersonentyp(Personentyp.KRANKEN_PFLEGE_KASSE);
		lKasse.setNachname("AOK Dta");
		lKasse.setInstitutionsKennzeichen("108018007");
		// A DTA_Kostentraeger row for the Kasse with Verknuepfung 03 and a partner IK; the partner
		// IK is the receiver expected in the file header below.
		DTA_Kostentraeger lAnnahmestelle = new DTA_Kostentraeger();
		lAnnahmestelle.setValue(DTA_Kostentraeger.DTAK_PERS_ID, lKasse);
		lAnnahmestelle.setValue(DTA_Kostentraeger.DTAK_IK, "108018007");
		lAnnahmestelle.setValue(DTA_Kostentraeger.DTAK_VERKNUEPFUNG, "03");
		lAnnahmestelle.setValue(DTA_Kostentraeger.DTAK_IK_PARTNER, "109905003");
		FinanzTestDaten.save(lInkontinenz, lKasse, lAnnahmestelle);
		Rechnung lEins = hilfsmittelRechnung(lKasse, "Dtaeins", "A111111111", "1.20", lInkontinenz);
		Rechnung lZwei = hilfsmittelRechnung(lKasse, "Dtazwei", "B222222222", "2.50", lInkontinenz);
		Rechnung lOhne = hilfsmittelRechnung(lKasse, "Dtaohne", "C333333333", "1.00", lInkontinenz);
		// ohne Zuzahlung in der vereinbarten Leistung laesst die Abrechnung sie leer
		RechnungsPosition lOhneZuzahlung = RechnungsPosition.queryPositionenFuerRechnungsReport(lZwei.getId()).get(0);
		// Clears the co-payment on the second invoice. Its BES segment below must still show 0,00.
		lOhneZuzahlung.setValue(RechnungsPosition.REPO_ZUZAHLUNG, null);
		FinanzTestDaten.save(lOhneZuzahlung);
		// Only lEins and lZwei get a Verordnung, so lOhne must be left out of the file and
		// reported.
		verordnet(lEins, lInkontinenz);
		verordnet(lZwei, lInkontinenz);

		// Kranken-/Pflegekassen: die Kasse anzeigen, "DTA-Datei"
		KrankenPflegeKasseController lController = CareMasken.oeffne("Kranken-/Pflegekassen", KrankenPflegeKasseController.class);
		CareMasken.im(() -> {
			lController.reloadAndRequeryMaske(lKasse.getId());
			return null;
		});
		CareMasken.klickeSpaeter(CareMasken.knopf(lController.getBasicPanel(), "DTA-Datei"));
		// The export is saved under this name in the temporary folder.
		File lDatei = sTemp.resolve("SL050229.dta").toFile();
		String lMeldungen = speichereUnter(lDatei);

		assertTrue(lMeldungen.contains("enthält 2 Rechnung(en)"), lMeldungen);
		assertTrue(lMeldungen.contains("Rechnung " + lOhne.getNummer() + " ist nicht in der Datei") && lMeldungen.contains("Dtaohne"), lMeldungen);
		for (Rechnung lRechnung : List.of(lEins, lZwei, lOhne)) {
			// Reloads each invoice from the database: only the two exported ones have a DTA
			// hand-over set.
			assertEquals(lRechnung != lOhne, ((Rechnung) BusinessObjectUtil.getBusinessObject(lRechnung.getId(), Rechnung.class)).getDTAUebergabe() != null);
		}
		// Read as ISO-8859-1, the same charset used for the DTA text in this class.
		String lDta = new String(Files.readAllBytes(lDatei.toPath()), StandardCharsets.ISO_8859_1);
		// The amounts follow from quantity times price: 30,00 × 1,20 = 36,00 for lEins and 30,00 ×
		// 2,50 = 75,00 for lZwei, each with a co-payment of 0,00. The trailer expects two
		// messages.
		for (String lSegment : new String[] { "UNA:+.? 'UNB+UNOC:3+260512345+109905003+", "'UNH+00001+SLLA:20:0:0'FKT+01++260512345+108018007+108018007+'REC+"
				+ lEins.getNummer() + ":0+20240229+1'INV+A111111111+++" + lEins.getNummer() + "+'NAD+Dtaeins+Erna+19350403+", "EHI+15:00000+1599999999+30,00++1,20+20240201+",
				"BES+36,00+0,00++0,00'", "INV+B222222222+++" + lZwei.getNummer() + "+'NAD+Dtazwei+Erna+19350403+", "+1599999999+30,00++2,50+20240201+", "BES+75,00+0,00++0,00'UNT+", "'UNZ+000002+" }) {
			assertTrue(lDta.contains(lSegment), lSegment + " in " + lDta);
		}
	}

	@Test
	void sepaGutschriftenAusDerHistorieDerAbrechnung() throws Exception {
		Leistung lPflege = FinanzTestDaten.leistung("P01", "Pflegeleistung", FinanzTestDaten.sachkonto(8400));
		ArrayList<Long> lGutschriften = new ArrayList<>();
		// The second Bewohner has an IBAN but no bank (null BIC), so the export must manage
		// without a BIC.
		for (String[] lDaten : new String[][] { { "Sepaeins", "DE02100100100006820101", "PBNKDEFFXXX", "40.00" }, { "Sepazwei", "DE02500105170137075030", null, "12.50" } }) {
			Bewohner lBewohner = FinanzTestDaten.bewohner(lDaten[0], null);
			lBewohner.setBankIban(lDaten[1]);
			lBewohner.setBankverbindung(lDaten[2] == null ? null : bank(lDaten[2]));
			FinanzTestDaten.save(lBewohner);
			Rechnung lRechnung = FinanzTestDaten.rechnung(lBewohner, lBewohner, KostentraegerArt.createSelbstzahlerKostentraegerArt(), new DanDate(31, 1, 2024),
					lDaten[3], lPflege);
			// Keeps the credit-note numbers, which are used to find the rows in the history table.
			lGutschriften.add(FinanzTestDaten.gutschrift(lRechnung).getNummer());
		}

		// Abrechnung, Knopf Historie: die Gutschriften markieren, "SEPA-Gutschrift"
		AbrechnungController lController = CareMasken.oeffne("Abrechnung", AbrechnungController.class);
		// The Historie button is found by its tooltip, not by its text.
		CareMasken.klickeSpaeter(CareMasken.knopfMitTooltip(lController.getBasicPanel(), "Historie"));
		JDialog lHistorie = CareMasken.warte(() -> CareMasken.dialog("Historie der Rechnungen"));
		CareMasken.im(() -> {
			JTable lTabelle = CareMasken.suche(lHistorie, JTable.class);
			for (int i = 0; i < lTabelle.getRowCount(); i++) {
				// Column 1 of the table model holds the invoice number; every row whose number is
				// one of the credit notes is added to the selection.
				if (lGutschriften.contains(lTabelle.getModel().getValueAt(i, 1))) {
					lTabelle.addRowSelectionInterval(i, i);
				}
			}
			return null;
		});
		CareMasken.klickeSpaeter(CareMasken.knopf(lHistorie, "SEPA-Gutschrift"));
		File lDatei = sTemp.resolve("gutschriften.xml").toFile();
		String lMeldungen = speichereUnter(lDatei);
		// Both credit notes must be in the file, one transfer each.
		assertTrue(lMeldungen.contains("enthält 2 Überweisung(en)"), lMeldungen);

		Document lXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(Files.readAllBytes(lDatei.toPath())));
		XPath lPfad = XPathFactory.newInstance().newXPath();
		// The payment block; the debtor account and the transactions are read below it.
		String lZahlung = "/Document/CstmrCdtTrfInitn/PmtInf/";
		assertEquals("DE02120300000000202051", lPfad.evaluate(lZahlung + "DbtrAcct/Id/IBAN", lXml));
		// 1200.00 + 375.00 = 1575.00, the sum of both transfers; each is 30 times the daily rate
		// (30 × 40.00 and 30 × 12.50).
		assertEquals("1575.00", lPfad.evaluate("/Document/CstmrCdtTrfInitn/GrpHdr/CtrlSum", lXml));
		ArrayList<String> lUeberweisungen = new ArrayList<>();
		for (int i = 1; i <= 2; i++) {
			String lTransaktion = lZahlung + "CdtTrfTxInf[" + i + "]/";
			lUeberweisungen.add(lPfad.evaluate(lTransaktion + "Cdtr/Nm", lXml) + " " + lPfad.evaluate(lTransaktion + "CdtrAcct/Id/IBAN", lXml) + " "
					+ lPfad.evaluate(lTransaktion + "Amt/InstdAmt", lXml));
		}
		// The order of the transactions in the file is not fixed, so the list is sorted before it
		// is compared.
		lUeberweisungen.sort(null);
		assertEquals(List.of("Erna Sepaeins DE02100100100006820101 1200.00", "Erna Sepazwei DE02500105170137075030 375.00"), lUeberweisungen);
	}
}
