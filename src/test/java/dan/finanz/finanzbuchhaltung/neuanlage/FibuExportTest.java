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
import dan.finanz.interfaces.god.GOD_Metadata;
import dan.finanz.interfaces.sap_AWOBraunschweig.SAP_AWOBraunschweig_Metadata;
import dan.finanz.interfaces.sap_Alloheim.SAP_Alloheim_Metadata;
import dan.finanz.interfaces.topfib.TopFib_Metadata;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.FibuUebergabe;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.test.CareMasken;
import dan.util.Buchungsdatum;
import dan.util.DanDate;
import dan.util.KostentraegerArt;

/**
 * Export an die Finanzbuchhaltung aus der Maske und wie ihn das Programm ohne Oberflaeche anstoesst (FinanzbuchhaltungNeuanlageSchnittstelleController):
 * je Schnittstelle die Buchungs- und die Personenkontendatei und die gespeicherte Uebergabe; ein Lauf mit Fehlern schreibt sie als PDF.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FibuExportTest {

	@TempDir
	static Path sTemp;

	private static DanConnection sConnection;
	private static Leistung sPflege;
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
		File lVerzeichnis = pDatei == null ? null : sTemp.resolve(pDatei.substring(0, pDatei.indexOf('.'))).toFile();
		lMandant.setValue(Mandant.MAND_FIBU_PROGRAMM, pProgramm);
		lMandant.setValue(Mandant.MAND_FIBU_DATEI_PFAD, pDatei == null ? null : new File(lVerzeichnis, pDatei).getPath());
		lMandant.setValue(Mandant.MAND_PERSONENKONTEN_EXPORT_KZ, Boolean.TRUE);
		lMandant.setValue(Mandant.MAND_BUCHUNGSDATUM, Buchungsdatum.createBuchungsdatumPositionLetzterDesMonats());
		FinanzTestDaten.save(lMandant);
		sConnection.refreshMandant();
		return lVerzeichnis;
	}

	/** Eine Rechnung an ein Sozialamt (mit Fibu-Konto) fuer einen neuen Bewohner */
	private static Rechnung rechnung(String pBewohner, Long pDebitor) throws Exception {
		Bewohner lBewohner = FinanzTestDaten.bewohner(pBewohner, pDebitor);
		Sozialamt lAmt = FinanzTestDaten.kostentraeger(new Sozialamt(), "Sozialamt " + pBewohner, pDebitor == null ? null : pDebitor + 1,
				new SozialamtBeziehung(), KostentraegerArt.createSozialhilfeKostentraegerArt(), lBewohner, "AZ-" + pBewohner);
		return FinanzTestDaten.rechnung(lBewohner, lAmt, KostentraegerArt.createSozialhilfeKostentraegerArt(), new DanDate(31, 1, 2024), "50.00", sPflege);
	}

	/** Der Export wie im Programm; die Frage, ob das Exportverzeichnis geleert werden darf, beantwortet der Test mit OK */
	private static boolean exportiere() throws Exception {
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
		for (File lDatei : pVerzeichnis.listFiles()) {
			lInhalt.append(lDatei.getName()).append(":\n").append(new String(Files.readAllBytes(lDatei.toPath()), StandardCharsets.ISO_8859_1)).append('\n');
		}
		return lInhalt.toString();
	}

	private static void pruefeExport(String pProgramm, String pDatei) throws Exception {
		pruefeExport(pProgramm, pDatei, pProgramm.replaceAll("\\W", ""), FibuExportTest::exportiere);
	}

	private static Rechnung pruefeExport(String pProgramm, String pDatei, String pBewohner, Callable<Boolean> pExport) throws Exception {
		File lVerzeichnis = mandant(pProgramm, pDatei);
		Rechnung lRechnung = rechnung(pBewohner, sDebitor += 10);
		long lUebergabenVorher = FibuUebergabe.queryFibuUebergaben(null).size();

		assertTrue(pExport.call());

		String lInhalt = inhalt(lVerzeichnis);
		assertTrue(lInhalt.contains(String.valueOf(lRechnung.getNummer())), lInhalt);
		assertTrue(lInhalt.contains(lRechnung.getBewohnerNICHTSammelrechnung().getNachname()), lInhalt);
		ArrayList<FibuUebergabe> lUebergaben = FibuUebergabe.queryFibuUebergaben(null);
		assertEquals(lUebergabenVorher + 1, lUebergaben.size());
		Rechnung lGelesen = (Rechnung) BusinessObjectUtil.getBusinessObject(lRechnung.getId(), Rechnung.class);
		assertNotNull(lGelesen.getFibuUebergabe());
		assertEquals(lUebergaben.get(0).getId(), lGelesen.getFibuUebergabe().getId());
		return lRechnung;
	}

	/** Je Schnittstelle ihre Dateien und die Uebergabe; ohne Pfad am Mandanten meldet jede ihn, statt an ihm zu scheitern */
	@Test
	@Order(1)
	void jeSchnittstelle() throws Exception {
		FinanzTestDaten.parameter("MANDANT_FIBU_GOD_TEILNEHMER", "12");
		FinanzTestDaten.parameter("MANDANT_FIBU_GOD_BUCHHALTUNG", "3");
		FinanzTestDaten.parameter("MANDANT_FIBU_TOPFIB_FIRMENNUMMER", "4711");
		FinanzTestDaten.parameter("MANDANT_FIBU_SAP_ALLOHEIM_BUCHUNGSKREIS", "1000");
		FinanzTestDaten.parameter("MANDANT_FIBU_SAP_ALLOHEIM_ABSTIMMKONTO", "140000");
		FinanzTestDaten.parameter("MANDANT_FIBU_SAP_AWO_BUCHUNGSKREIS", "2000");
		FinanzTestDaten.parameter("MANDANT_FIBU_SAP_AWO_ABSTIMMKONTO", "140100");
		String[][] lSchnittstellen = { { GOD_Metadata.NAME, "RZFIB080.DAT" }, { TopFib_Metadata.NAME, "TOPFIB.TXT" }, { SAP_Alloheim_Metadata.NAME, "SAPALLO.TXT" },
				{ SAP_AWOBraunschweig_Metadata.NAME, "SAPAWO.TXT" } };
		for (String[] lSchnittstelle : lSchnittstellen) {
			pruefeExport(lSchnittstelle[0], lSchnittstelle[1]);
		}
		for (String[] lSchnittstelle : lSchnittstellen) {
			mandant(lSchnittstelle[0], null);
			ArrayList<Exception> lFehler = new ArrayList<>();
			assertFalse(new FinanzbuchhaltungNeuanlageSchnittstelleController() {
				@Override
				public void findAndShowErrorMessage(Exception pEx) {
					lFehler.add(pEx);
				}
			}.dispatchFibuAction(AbstractFinanzbuchhaltungController.FIBU_ACTION_SAVE));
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
		FinanzTestDaten.parameter("MANDANT_FIBU_TOPFIB_FIRMENNUMMER", "4711");
		Rechnung lRechnung = pruefeExport(TopFib_Metadata.NAME, "MASKE.TXT", "Maske", () -> {
			long lVorher = FibuUebergabe.queryFibuUebergaben(null).size();
			Container lPanel = CareMasken.oeffne("Finanzbuchhaltung: neue Übergabe", FinanzbuchhaltungNeuanlageController.class).getBasicPanel();
			assertTrue(CareMasken.im(() -> {
				CareMasken.suche(lPanel, JTextField.class).setText("Januar");
				AbstractButton lSuchen = (AbstractButton) CareMasken.finde(lPanel, "finanzbuchhaltung.button.suchen");
				lSuchen.doClick();
				return lSuchen.getVisibleRect().height == lSuchen.getHeight();
			}));
			CareMasken.klickeSpaeter((AbstractButton) CareMasken.finde(lPanel, "finanzbuchhaltung.button.exportieren"));
			return CareMasken.warte(() -> {
				try {
					return FibuUebergabe.queryFibuUebergaben(null).size() > lVorher ? Boolean.TRUE : null;
				} catch (Exception pEx) {
					throw new IllegalStateException(pEx);
				}
			});
		});

		FinanzbuchhaltungUebersichtController lUebersicht = CareMasken.oeffne("Finanzbuchhaltung: Übergaben", FinanzbuchhaltungUebersichtController.class);
		assertTrue(CareMasken.im(() -> String.valueOf(lUebersicht.getNavigationPanel().getDanTable().getValueAt(0, 0))).endsWith("Januar"));
		File lDatei = sTemp.resolve("MASKE").resolve("MASKE.TXT").toFile();
		assertTrue(lDatei.delete());
		CareMasken.klickeSpaeter((AbstractButton) CareMasken.finde(lUebersicht.getBasicPanel(), "finanzbuchhaltung.button.erneutExportieren"));
		String lNummer = lRechnung.getNummer() + " ";
		String lInhalt = CareMasken.warte(() -> {
			try {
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
		FinanzTestDaten.parameter("MANDANT_FIBU_SAP_ALLOHEIM_BUCHUNGSKREIS", "1000");
		FinanzTestDaten.parameter("MANDANT_FIBU_SAP_ALLOHEIM_ABSTIMMKONTO", "140000");
		File lVerzeichnis = mandant(SAP_Alloheim_Metadata.NAME, "FEHLER.TXT");
		Rechnung lRechnung = rechnung("OhneKonto", null);
		File lFehler = sTemp.resolve("fehler").toFile();
		lFehler.mkdirs();
		System.setProperty("path", lFehler.getPath());

		exportiere();

		String[] lPdf = lFehler.list();
		assertEquals(1, lPdf.length, List.of(lPdf).toString());
		assertTrue(lPdf[0].endsWith(".pdf"));
		assertTrue(((Rechnung) BusinessObjectUtil.getBusinessObject(lRechnung.getId(), Rechnung.class)).getFibuUebergabe() == null, inhalt(lVerzeichnis));
	}
}
