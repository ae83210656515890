package dan.finanz.finanzbuchhaltung.neuanlage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import dan.database.DanConnection;
import dan.finanz.FinanzTestDaten;
import dan.finanz.finanzbuchhaltung.AbstractFinanzbuchhaltungController;
import dan.finanz.finanzbuchhaltung.uebersicht.FinanzbuchhaltungUebersichtController;
import dan.finanz.interfaces.god.GODFibu;
import dan.finanz.interfaces.god.GOD_Metadata;
import dan.finanz.interfaces.sap_AWOBraunschweig.SAP_AWOBraunschweig_Metadata;
import dan.finanz.interfaces.sap_Alloheim.SAP_Alloheim_Metadata;
import dan.finanz.interfaces.topfib.TopFib_Metadata;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.FibuUebergabe;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.MandantenBank;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.businessObjects.Zahlung;
import dan.test.CareMasken;
import dan.test.DanTestDatabase;
import dan.util.Buchungsdatum;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;

/**
 * Export an die Finanzbuchhaltung aus der Maske und wie ihn das Programm ohne Oberflaeche anstoesst (FinanzbuchhaltungNeuanlageSchnittstelleController):
 * je Schnittstelle die Buchungs- und die Personenkontendatei und die gespeicherte Uebergabe; ein Lauf mit Fehlern schreibt sie als PDF.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FibuExportTest {

	/**
	 * Shared by every test in the class, so each test gives its export file a different name and
	 * gets its own subdirectory from mandant.
	 */
	@TempDir
	static Path sTemp;

	private static DanConnection sConnection;
	private static Leistung sPflege;
	/**
	 * Each invoice adds 10 before use. The social office takes the debtor number plus 1, so the
	 * step of 10 keeps every account number unique across tests.
	 */
	private static long sDebitor = 10000;

	@BeforeAll
	static void verbinden() throws Exception {
		CareMasken.anmelden();
		sConnection = FinanzTestDaten.connect();
		sPflege = FinanzTestDaten.leistung("P01", "Pflegeleistung", FinanzTestDaten.sachkonto(8400));
	}

	/** Stellt die Schnittstelle mit ihrer Exportdatei (null: ohne) am Mandanten ein, mit Personenkonten und Buchung zum Monatsletzten */
	private static File mandant(String pProgramm, String pDatei) throws Exception {
		Mandant lMandant = (Mandant) BusinessObjectUtil.getBusinessObject(sConnection.getCurrentMandant().getId(), Mandant.class);
		// The directory is the file name up to its first dot, for example "TOPFIB.TXT" gives
		// sTemp/TOPFIB. A name without a dot makes substring throw.
		File lVerzeichnis = pDatei == null ? null : sTemp.resolve(pDatei.substring(0, pDatei.indexOf('.'))).toFile();
		lMandant.setValue(Mandant.MAND_FIBU_PROGRAMM, pProgramm);
		lMandant.setValue(Mandant.MAND_FIBU_DATEI_PFAD, pDatei == null ? null : new File(lVerzeichnis, pDatei).getPath());
		lMandant.setValue(Mandant.MAND_PERSONENKONTEN_EXPORT_KZ, Boolean.TRUE);
		lMandant.setValue(Mandant.MAND_BUCHUNGSDATUM, Buchungsdatum.createBuchungsdatumPositionLetzterDesMonats());
		FinanzTestDaten.save(lMandant);
		// Without the refresh, the export would read the client settings the connection held
		// before this save.
		sConnection.refreshMandant();
		return lVerzeichnis;
	}

	/** Eine Rechnung an ein Sozialamt (mit Fibu-Konto) fuer einen neuen Bewohner */
	private static Rechnung rechnung(String pBewohner, Long pDebitor) throws Exception {
		Bewohner lBewohner = FinanzTestDaten.bewohner(pBewohner, pDebitor);
		// With pDebitor null, neither the resident nor the office has an account number.
		Sozialamt lAmt = FinanzTestDaten.kostentraeger(new Sozialamt(), "Sozialamt " + pBewohner, pDebitor == null ? null : pDebitor + 1,
				new SozialamtBeziehung(), KostentraegerArt.createSozialhilfeKostentraegerArt(), lBewohner, "AZ-" + pBewohner);
		return FinanzTestDaten.rechnung(lBewohner, lAmt, KostentraegerArt.createSozialhilfeKostentraegerArt(), new DanDate(31, 1, 2024), "50.00", sPflege);
	}

	/** Aendert Testdaten an der Pruefung beim Speichern vorbei: pSql mit den Werten pWerte */
	private static void aendere(String pSql, Object... pWerte) throws Exception {
		// Values are bound in order to parameters 1 to n. No business-object save runs, so fields
		// can get values that saving would reject.
		try (PreparedStatement lUpdate = sConnection.getJdbcConnection().prepareStatement(pSql)) {
			for (int i = 0; i < pWerte.length; i++) {
				lUpdate.setObject(i + 1, pWerte[i]);
			}
			lUpdate.executeUpdate();
		}
	}

	/** Ob beim Mandanten das Sozialamt Rechnungsempfaenger ist, also sein Fibu-Konto (sonst das des Bewohners) Debitor der Rechnung */
	private static void sozialamtIstEmpfaenger(boolean pAktiv) throws Exception {
		Mandant lMandant = (Mandant) BusinessObjectUtil.getBusinessObject(sConnection.getCurrentMandant().getId(), Mandant.class);
		lMandant.setValue(Mandant.MAND_SH_RECHEMPF_KZ, pAktiv);
		FinanzTestDaten.save(lMandant);
		sConnection.refreshMandant();
	}

	/** Der Export wie im Programm; die Frage, ob das Exportverzeichnis geleert werden darf, beantwortet der Test mit OK */
	private static boolean exportiere() throws Exception {
		// The box is answered in code and never shown, so the export does not wait for a user.
		FinanzbuchhaltungNeuanlageSchnittstelleController lController = new FinanzbuchhaltungNeuanlageSchnittstelleController() {
			@Override
			public String showOkCancelMessageBox(String pBody, String pTitle) {
				return OK_OPTION;
			}
		};
		return lController.dispatchFibuAction(AbstractFinanzbuchhaltungController.FIBU_ACTION_SAVE);
	}

	private static String inhalt(File pVerzeichnis) throws Exception {
		StringBuilder lInhalt = new StringBuilder();
		// listFiles returns null if the export created no directory, and the loop then throws.
		// ISO-8859-1 maps each byte to one character, so any export encoding can be searched.
		for (File lDatei : pVerzeichnis.listFiles()) {
			lInhalt.append(lDatei.getName()).append(":\n").append(new String(Files.readAllBytes(lDatei.toPath()), StandardCharsets.ISO_8859_1)).append('\n');
		}
		return lInhalt.toString();
	}

	private static void pruefeExport(String pProgramm, String pDatei) throws Exception {
		// The resident is named after the interface with all non-word characters removed, for
		// example "A.B-C" becomes "ABC".
		pruefeExport(pProgramm, pDatei, pProgramm.replaceAll("\\W", ""), FibuExportTest::exportiere);
	}

	private static Rechnung pruefeExport(String pProgramm, String pDatei, String pBewohner, Callable<Boolean> pExport) throws Exception {
		File lVerzeichnis = mandant(pProgramm, pDatei);
		Rechnung lRechnung = rechnung(pBewohner, sDebitor += 10);
		// Counted before the export, so exactly one new transfer is expected afterwards.
		long lUebergabenVorher = FibuUebergabe.queryFibuUebergaben(null).size();

		assertTrue(pExport.call());

		String lInhalt = inhalt(lVerzeichnis);
		assertTrue(lInhalt.contains(String.valueOf(lRechnung.getNummer())), lInhalt);
		assertTrue(lInhalt.contains(lRechnung.getBewohnerNICHTSammelrechnung().getNachname()), lInhalt);
		ArrayList<FibuUebergabe> lUebergaben = FibuUebergabe.queryFibuUebergaben(null);
		assertEquals(lUebergabenVorher + 1, lUebergaben.size());
		Rechnung lGelesen = (Rechnung) BusinessObjectUtil.getBusinessObject(lRechnung.getId(), Rechnung.class);
		assertNotNull(lGelesen.getFibuUebergabe());
		// The newest transfer must come first in the query result, and the exported invoice must
		// point to it.
		assertEquals(lUebergaben.get(0).getId(), lGelesen.getFibuUebergabe().getId());
		return lRechnung;
	}

	/** Die Parameter des Mandanten, die G.O.D., TopFib und die SAP-Schnittstellen verlangen */
	private static void schnittstellenParameter() throws Exception {
		FinanzTestDaten.parameter("MANDANT_FIBU_GOD_TEILNEHMER", "12");
		FinanzTestDaten.parameter("MANDANT_FIBU_GOD_BUCHHALTUNG", "3");
		FinanzTestDaten.parameter("MANDANT_FIBU_TOPFIB_FIRMENNUMMER", "4711");
		FinanzTestDaten.parameter("MANDANT_FIBU_SAP_ALLOHEIM_BUCHUNGSKREIS", "1000");
		FinanzTestDaten.parameter("MANDANT_FIBU_SAP_ALLOHEIM_ABSTIMMKONTO", "140000");
		FinanzTestDaten.parameter("MANDANT_FIBU_SAP_AWO_BUCHUNGSKREIS", "2000");
		FinanzTestDaten.parameter("MANDANT_FIBU_SAP_AWO_ABSTIMMKONTO", "140100");
	}

	/** Je Schnittstelle ihre Dateien und die Uebergabe; ohne Pfad am Mandanten meldet jede ihn, statt an ihm zu scheitern */
	@Test
	@Order(1)
	void jeSchnittstelle() throws Exception {
		schnittstellenParameter();
		String[][] lSchnittstellen = { { GOD_Metadata.NAME, "RZFIB080.DAT" }, { TopFib_Metadata.NAME, "TOPFIB.TXT" }, { SAP_Alloheim_Metadata.NAME, "SAPALLO.TXT" },
				{ SAP_AWOBraunschweig_Metadata.NAME, "SAPAWO.TXT" } };
		for (String[] lSchnittstelle : lSchnittstellen) {
			pruefeExport(lSchnittstelle[0], lSchnittstelle[1]);
		}
		for (String[] lSchnittstelle : lSchnittstellen) {
			// A null path creates no directory. Each interface must report the missing path and
			// return false instead of throwing.
			mandant(lSchnittstelle[0], null);
			ArrayList<Exception> lFehler = new ArrayList<>();
			assertFalse(new FinanzbuchhaltungNeuanlageSchnittstelleController() {
				@Override
				public void findAndShowErrorMessage(Exception pEx) {
					lFehler.add(pEx);
				}
			}.dispatchFibuAction(AbstractFinanzbuchhaltungController.FIBU_ACTION_SAVE));
			// The first error reported must be the path message.
			assertEquals("Beim Mandanten ist kein Pfad für die Fibu-Exportdatei eingestellt.", lFehler.get(0).getMessage(), lSchnittstelle[0]);
		}
	}

	/**
	 * Die Maske "neue Übergabe" aus dem Hauptfenster: Bezeichnung eingeben, Suchen (ganz sichtbar), Exportieren (die Rueckfragen beantwortet CareMasken mit OK);
	 * dann die Maske "Übergaben": die Liste zeigt die Uebergabe mit ihrem Text, "Erneut exportieren" schreibt die Datei mit dem Empfaenger neu
	 */
	@Test
	@Order(1)
	void ausDerMaske() throws Exception {
		schnittstellenParameter();
		Rechnung lRechnung = pruefeExport(TopFib_Metadata.NAME, "MASKE.TXT", "Maske", () -> {
			long lVorher = FibuUebergabe.queryFibuUebergaben(null).size();
			Container lPanel = CareMasken.oeffne("Finanzbuchhaltung: neue Übergabe", FinanzbuchhaltungNeuanlageController.class).getBasicPanel();
			assertTrue(CareMasken.im(() -> {
				CareMasken.suche(lPanel, JTextField.class).setText("Januar");
				AbstractButton lSuchen = (AbstractButton) CareMasken.finde(lPanel, "finanzbuchhaltung.button.suchen");
				lSuchen.doClick();
				// After the search, the search button must be completely inside its visible area.
				return lSuchen.getVisibleRect().height == lSuchen.getHeight();
			}));
			// Queued, so this thread stays free to poll for the new transfer while the export
			// runs.
			CareMasken.klickeSpaeter((AbstractButton) CareMasken.finde(lPanel, "finanzbuchhaltung.button.exportieren"));
			return CareMasken.warte(() -> {
				try {
					// null keeps the wait going. A count above lVorher ends it.
					return FibuUebergabe.queryFibuUebergaben(null).size() > lVorher ? Boolean.TRUE : null;
				} catch (Exception pEx) {
					throw new IllegalStateException(pEx);
				}
			});
		});

		FinanzbuchhaltungUebersichtController lUebersicht = CareMasken.oeffne("Finanzbuchhaltung: Übergaben", FinanzbuchhaltungUebersichtController.class);
		// Row 0 is the newest transfer, and its text ends with the designation entered in the
		// form.
		assertTrue(CareMasken.im(() -> String.valueOf(lUebersicht.getNavigationPanel().getDanTable().getValueAt(0, 0))).endsWith("Januar"));
		File lDatei = sTemp.resolve("MASKE").resolve("MASKE.TXT").toFile();
		// The file is deleted first, so its reappearance shows the re-export wrote it.
		assertTrue(lDatei.delete());
		CareMasken.klickeSpaeter((AbstractButton) CareMasken.finde(lUebersicht.getBasicPanel(), "finanzbuchhaltung.button.erneutExportieren"));
		// The trailing space stops a longer number that starts with the same digits from matching.
		// The recipient name must follow directly.
		String lNummer = lRechnung.getNummer() + " ";
		String lInhalt = CareMasken.warte(() -> {
			try {
				// Polls until the file exists and already holds the invoice number.
				String lText = lDatei.exists() ? inhalt(lDatei.getParentFile()) : "";
				return lText.contains(lNummer) ? lText : null;
			} catch (Exception pEx) {
				throw new IllegalStateException(pEx);
			}
		});
		assertTrue(lInhalt.contains(lNummer + "Sozialamt Maske"), lInhalt);
	}

	/** Ohne Debitorennummer wird nichts exportiert; die Fehler schreibt der Lauf als PDF in das Verzeichnis "path" (zuletzt: die Rechnung bleibt offen) */
	@Test
	@Order(2)
	void fehlerAlsPdf() throws Exception {
		schnittstellenParameter();
		File lVerzeichnis = mandant(SAP_Alloheim_Metadata.NAME, "FEHLER.TXT");
		// No account for the resident or the office, so the export has nothing valid to write for
		// this invoice.
		Rechnung lRechnung = rechnung("OhneKonto", null);
		File lFehler = sTemp.resolve("fehler").toFile();
		lFehler.mkdirs();
		// The error PDF goes to the directory in the system property "path". It is created empty
		// beforehand, so exactly one file is expected.
		System.setProperty("path", lFehler.getPath());

		// The return value is not checked. Only the PDF and the open invoice count.
		exportiere();

		String[] lPdf = lFehler.list();
		assertEquals(1, lPdf.length, List.of(lPdf).toString());
		assertTrue(lPdf[0].endsWith(".pdf"));
		assertTrue(((Rechnung) BusinessObjectUtil.getBusinessObject(lRechnung.getId(), Rechnung.class)).getFibuUebergabe() == null, inhalt(lVerzeichnis));
	}

	/**
	 * Kundenschalter 92061 (Investitionsleistungen nach Kostenstellenaufteilung des Monats, ohne Aufteilung die Kostenstelle des
	 * Zimmers): eine Position ab Monatsmitte wird exportiert
	 */
	@Test
	@Order(3)
	void investitionAbMonatsmitteMitAufteilungsschalter() throws Exception {
		schnittstellenParameter();
		File lVerzeichnis = mandant(TopFib_Metadata.NAME, "INVEST.TXT");
		Leistung lInvestition = FinanzTestDaten.leistung("I01", "Investitionskosten", FinanzTestDaten.sachkonto(8410));
		lInvestition.setValue("LEIS_LEISTUNGSTYP", Leistungstyp.createTypInvestition());
		lInvestition.setValue("LEIS_KOST_ZIM_KZ", Boolean.TRUE);
		FinanzTestDaten.save(lInvestition);
		Bewohner lBewohner = FinanzTestDaten.bewohner("Investition", sDebitor += 10);
		Rechnung lRechnung = FinanzTestDaten.rechnung(lBewohner, lBewohner, KostentraegerArt.createSelbstzahlerKostentraegerArt(), new DanDate(31, 1, 2024), "20.00",
				lInvestition);
		// die Position ab dem 16., mit Einheit (die Kostenstelle aus dem Zimmer teilt sie nach Tagen)
		aendere("UPDATE " + RechnungsPosition.RECH_POSITIONEN + " SET " + RechnungsPosition.REPO_GUELTIG_VON + " = ?, " + RechnungsPosition.REPO_EINHEIT
				+ " = ? WHERE REPO_RECG_ID = ?", java.sql.Date.valueOf("2024-01-16"), "TAG", lRechnung.getId());
		DanTestDatabase.einstellung("customid.92061", true);
		try {
			assertTrue(exportiere());
		} finally {
			// Reset in finally, so later tests run without the setting even if the export fails.
			DanTestDatabase.einstellung("customid.92061", false);
		}

		String lInhalt = inhalt(lVerzeichnis);
		assertTrue(lInhalt.contains(String.valueOf(lRechnung.getNummer())), lInhalt);
	}

	/**
	 * SAP AWO und SAP Alloheim: scheitert nach einer Rechnung eine Position einer weiteren (Sachkonto ohne Nummer: Pflichtfeld NEWKO
	 * bzw. HKONT), bleibt das Personenkonto der ersten in der Debitorendatei. AWO schreibt geaenderte Bewohner ohnehin, dort ist das
	 * Sozialamt Rechnungsempfaenger und damit das Konto.
	 */
	@Test
	@Order(4)
	void sapPersonenkontoNachFehlerhafterPosition() throws Exception {
		schnittstellenParameter();
		Sachkonto lOhneNummer = FinanzTestDaten.sachkonto(8401);
		// Written directly, because saving would not accept an account without a number.
		aendere("UPDATE " + Sachkonto.SACHKONTEN + " SET " + Sachkonto.SAKO_NUMMER + " = NULL WHERE SAKO_ID = ?", lOhneNummer.getId());
		Leistung lOhneKonto = FinanzTestDaten.leistung("P02", "Ohne Kontonummer", lOhneNummer);
		// je Schnittstelle: Datei, Satz des Personenkontos in der Debitorendatei, Sozialamt (sonst Bewohner) als Konto
		Object[][] lSchnittstellen = { { SAP_AWOBraunschweig_Metadata.NAME, "AWODEBI.TXT", "XD01;%d;DEBI;", true },
				{ SAP_Alloheim_Metadata.NAME, "ALLODEBI.TXT", "1000;%d;", false } };
		try {
			for (Object[] lSchnittstelle : lSchnittstellen) {
				File lVerzeichnis = mandant((String) lSchnittstelle[0], (String) lSchnittstelle[1]);
				sozialamtIstEmpfaenger((Boolean) lSchnittstelle[3]);
				// Example: with sDebitor at 10040 it becomes 10050. The expected account is 10051
				// when the office is the recipient, otherwise 10050.
				long lKonto = (sDebitor += 10) + ((Boolean) lSchnittstelle[3] ? 1 : 0);
				// The first invoice uses the number just reserved. The second resident reserves
				// the next one.
				rechnung("Erste" + lSchnittstelle[1], sDebitor);
				Bewohner lBewohner = FinanzTestDaten.bewohner("Zweite" + lSchnittstelle[1], sDebitor += 10);
				FinanzTestDaten.rechnung(lBewohner, lBewohner, KostentraegerArt.createSelbstzahlerKostentraegerArt(), new DanDate(31, 1, 2024), "40.00", lOhneKonto);

				// Not asserted, because the second invoice's position fails.
				exportiere();

				String lInhalt = inhalt(lVerzeichnis);
				assertTrue(lInhalt.contains(String.format((String) lSchnittstelle[2], lKonto)), lInhalt);
			}
		} finally {
			// Reset in finally, so later tests again bill the resident.
			sozialamtIstEmpfaenger(false);
		}
	}

	/** G.O.D., Debitoren mit Unterkonto, Sachkonten ohne: die Zahlung bucht gegen das Bankkonto als Sachkonto (mit zwei Nullen erweitert) */
	@Test
	@Order(5)
	void godZahlungGegenkontoBank() throws Exception {
		schnittstellenParameter();
		FinanzTestDaten.parameter("MANDANT_FIBU_GOD_DEB_UNTERKONTO_KZ", "1");
		FinanzTestDaten.parameter("MANDANT_FIBU_GOD_SACH_UNTERKONTO_KZ", "0");
		File lVerzeichnis = mandant(GOD_Metadata.NAME, "ZAHLUNG.DAT");
		MandantenBank lBank = new MandantenBank();
		lBank.setValue(MandantenBank.MABA_FIBUNUMMER, Long.valueOf(1877));
		Zahlung lZahlung = new Zahlung();
		lZahlung.setValue(Zahlung.ZAHL_RECG_ID, rechnung("Zahlung", sDebitor += 10));
		lZahlung.setValue(Zahlung.ZAHL_BETRAG, FinanzTestDaten.euro("1500.00"));
		lZahlung.setValue(Zahlung.ZAHL_BELEG_DATUM, new DanDate(15, 2, 2024));
		lZahlung.setValue(Zahlung.ZAHL_SOLL_KZ, Boolean.FALSE);
		lZahlung.setValue(Zahlung.ZAHL_DTAUS_KZ, Boolean.FALSE);
		lZahlung.setValue(Zahlung.ZAHL_MABA_ID, lBank);

		// Exports the payment directly through the interface, without the controller.
		new GODFibu(sConnection, "Z").exportiereZahlungen(new ArrayList<>(List.of(lZahlung)));

		// Satz 40: nach dem Belegdatum das Gegenkonto (12 Stellen)
		String lInhalt = inhalt(lVerzeichnis);
		// 150224 is 15.02.2024 as DDMMYY. Bank account 1877 with two zeros appended is 187700,
		// left-padded to 12 digits as 000000187700.
		assertTrue(lInhalt.contains("150224" + "000000187700"), lInhalt);
	}
}
