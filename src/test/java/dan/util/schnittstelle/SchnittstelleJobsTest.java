/*
 * Checks the CSV files that Schnittstelle exports write into the directory named by the path
 * system property. starten creates the project test data and a temporary directory, points path at
 * it and runs LeistungskatalogID331341_Schnittstelle.main once; the other tests run exports
 * through arbeite, which opens an owner connection, runs doWork and disconnects. Files are read as
 * windows-1252. All tests share sDir and the path property, so the test that changes path puts it
 * back in finally.
 */
package dan.util.schnittstelle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.application.Application;
import dan.database.DanConnection;
import dan.project.mandanten_auswertung.formstate.allgemein.WBMandantenAuswertungFilterContainer.MandantenAuswertungBerechnungsbasis;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBMandantenAuswertungPflegeartenHandler;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBMandantenAuswertungPflegestufenHandler;
import dan.project.mandanten_auswertung.formstate.an_abwesenheiten_statistik_pro_pflegegrad324774.AnAbwesenheitenStatistikProPflegegrad324774_Schnittstelle;
import dan.project.mandanten_auswertung.formstate.an_abwesenheitsstatistik.WBAnAbwesenheitsstatistikFilterContainer;
import dan.project.mandanten_auswertung.formstate.an_abwesenheitsstatistik.WBAnAbwesenheitsstatistikReport;
import dan.project.mandanten_auswertung.formstate.leistungskatalog.Leistungskatalog_Schnittstelle;
import dan.project.mandanten_auswertung.formstate.leistungskatalog_ID331341.LeistungskatalogID331341_Schnittstelle;
import dan.project.mandanten_auswertung.formstate.medikation_arzt_ID328288.MedikationVerordnungsarztID328288_Schnittstelle;
import dan.project.reporter.export.ExcelExportContainer;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.test.ProjektTestDaten;
import dan.util.DanDate;
import dan.util.Uhr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Die Exporte der Schnittstellen auf PostgreSQL: der erste ueber sein main (Programm Utility, Anmeldung
 * als Eigentuemer), die weiteren mit eigener Verbindung in dasselbe Verzeichnis -Dpath.
 */
class SchnittstelleJobsTest
{
	/**
	 * Charset of the exported CSV files, used by lies and for the in-memory report in
	 * monatswerteDerAbwesenheitsstatistik.
	 */
	private static final Charset fCSV = Charset.forName("windows-1252");
	private static File sDir;

	@BeforeAll
	static void starten() throws Exception
	{
		ProjektTestDaten.anlegen();
		sDir = Files.createTempDirectory("schnittstelle").toFile();
		// Must be set before main runs, because the exports take their target directory from this
		// property.
		System.setProperty("path", sDir.getPath());
		LeistungskatalogID331341_Schnittstelle.main(new String[0]);
	}

	/**
	 * Opens a fresh owner connection per call, hands it to the export and disconnects in finally
	 * so a failing doWork does not leave the connection open; the export object is returned
	 * unchanged.
	 */
	private static <T extends Schnittstelle> T arbeite(T pSchnittstelle) throws Exception
	{
		DanConnection lConnection = DanConnection.getDanConnection();
		Application.getInstance(lConnection);
		lConnection.connectOwner();
		try
		{
			pSchnittstelle.setDanConnection(lConnection);
			pSchnittstelle.doWork();
		}
		finally
		{
			lConnection.disconnect();
		}
		return pSchnittstelle;
	}

	private static String lies(String pName) throws Exception
	{
		return Files.readString(new File(sDir, pName).toPath(), fCSV);
	}

	@Test
	void leistungskatalogJeMandantEineDatei() throws Exception
	{
		// This file comes from the main call in starten: one file per Mandant, named after it.
		assertTrue(lies("Leistungskatalog_" + ProjektTestDaten.MANDANT + ".csv").contains("U01;Unterkunft"));
		// No .error.txt beside the CSV means that export reported no error.
		assertFalse(new File(sDir, "Leistungskatalog_" + ProjektTestDaten.MANDANT + ".csv.error.txt").exists());
	}

	@Test
	void ohneVerzeichnisWirdNichtsGeschrieben() throws Exception
	{
		File lLeer = Files.createTempDirectory("leer").toFile();
		// path now names a subdirectory that does not exist; neither export may create it or write
		// anything, so lLeer has to stay empty.
		System.setProperty("path", new File(lLeer, "fehlt").getPath());
		try
		{
			arbeite(new LeistungskatalogID331341_Schnittstelle());
			arbeite(new MedikationVerordnungsarztID328288_Schnittstelle());
		}
		finally
		{
			System.setProperty("path", sDir.getPath());
		}
		assertEquals(0, lLeer.list().length);
		// checkPath with all arguments null must throw.
		assertThrows(Exception.class, () -> SchnittstelleUtil.checkPath(null, null, null));
	}

	@Test
	void leistungskatalogAllerMandantenNurEinmal() throws Exception
	{
		arbeite(new Leistungskatalog_Schnittstelle());
		String lText = lies("LeistungsKatalog.csv");
		// Splitting on \r?\n accepts both CRLF and LF line ends.
		List<String> lZeilen = List.of(lText.split("\r?\n"));
		assertTrue(lZeilen.get(0).contains("Profitcenter-Nr") && lZeilen.get(0).contains(";Pflegeart.Bezeichnung;Leistungstyp;"), lText);
		// A data row for profit center 7 with the service U01 and an amount written with a decimal
		// comma.
		assertTrue(lZeilen.stream().anyMatch(pZeile -> pZeile.startsWith("7;") && pZeile.contains(";U01;Unterkunft;") && pZeile.contains("23,10")), lText);
		// The first run left LeistungsKatalog.csv in sDir, so a second run must refuse with this
		// message instead of overwriting it.
		Exception lEx = assertThrows(Exception.class, () -> arbeite(new Leistungskatalog_Schnittstelle()));
		assertTrue(lEx.getMessage().startsWith("Datei besteht bereits"));
	}

	@Test
	void medikationJeMandantMitProfitcenter() throws Exception
	{
		System.clearProperty("von");
		// Without the von property the export throws; once it is set, a file named with the
		// zero-padded profit center and today's date as yyyyMMdd must exist.
		assertThrows(Exception.class, () -> arbeite(new MedikationVerordnungsarztID328288_Schnittstelle()));
		System.setProperty("von", "01.01.2024");
		arbeite(new MedikationVerordnungsarztID328288_Schnittstelle());
		assertTrue(new File(sDir, "0007_Medikation_Verordnungarzt_" + Uhr.getTime().toFreeFormatString("yyyyMMdd") + ".csv").exists());
	}

	@Test
	void anUndAbwesenheitenDesVortags() throws Exception
	{
		arbeite(new AnAbwesenheitenStatistikProPflegegrad324774_Schnittstelle());
		String lText = lies("AnUndAbwesenheitenStatistikProPflegegrad_" + Uhr.getTime().toFreeFormatString("yyyyMMdd") + ".csv");
		assertTrue(lText.contains("An- und Abwesenheitsstatistik pro Pflegegrade"), lText);
		// laut Abrechnung: Pflegegrad-Zeile mit Profitcenter, 1 Tag anwesend, 0 abwesend, Summe 1, ohne Sozialhilfe
		assertTrue(lText.lines().anyMatch(pZeile -> pZeile.matches("7;;;Pflegegrad 3;1(,0+)?;0(,0+)?;1(,0+)?;0(,0+)?;0(,0+)?")), lText);
	}

	@Test
	void monatswerteDerAbwesenheitsstatistik() throws Exception
	{
		// Builds the report directly into memory with ';' as separator and ',' as decimal mark,
		// using the same owner-connection pattern as arbeite.
		DanConnection lConnection = DanConnection.getDanConnection();
		Application.getInstance(lConnection);
		lConnection.connectOwner();
		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		try
		{
			ArrayList<Mandant> lMandanten = BusinessObjectUtil.queryAll(Mandant.class);
			WBAnAbwesenheitsstatistikFilterContainer lFilter = new WBAnAbwesenheitsstatistikFilterContainer();
			lFilter.setBerechnungsbasis(MandantenAuswertungBerechnungsbasis.LAUT_BELEGUNG);
			lFilter.getSelektierteMandanten().addAll(lMandanten);
			lFilter.getSelektiertePflegearten().addAll(new WBMandantenAuswertungPflegeartenHandler(lConnection, true, true, false, true).buildPflegeartenList(lMandanten));
			lFilter.getSelektiertePflegestufen().addAll(new WBMandantenAuswertungPflegestufenHandler(lConnection, false).buildPflegestufenList(lMandanten));
			// Run in month M: lVormonat is the 1st of M-1, the period starts on the 1st of M-2 and
			// ends at the end of the last day of M-1, covering two full months.
			DanDate lVormonat = Uhr.getTime().getDayOfMonthFirst().getPreviousMonth();
			lFilter.setVonDatum(lVormonat.getPreviousMonth());
			lFilter.setBisDatum(lVormonat.getDayOfMonthLast().getEndOfDay());
			new WBAnAbwesenheitsstatistikReport(lFilter, new ExcelExportContainer(lOut, ";", ",")).construct();
		}
		finally
		{
			lConnection.disconnect();
		}
		DanDate lVormonat = Uhr.getTime().getDayOfMonthFirst().getPreviousMonth();
		// lTage counts the days of month M-1, lTageDavor those of month M-2.
		int lTage = lVormonat.getDayOfMonthLast().getDay();
		int lTageDavor = lVormonat.getPreviousMonth().getDayOfMonthLast().getDay();
		// Pflegegrad-Zeile: je Monat anwesend, abwesend, Summe; im Vormonat 3 volle Tage abwesend
		String lErwartet = "7;;;Pflegegrad 3;" + lTageDavor + "(,0+)?;0(,0+)?;" + lTageDavor + "(,0+)?;" + (lTage - 3) + "(,0+)?;3(,0+)?;" + lTage + "(,0+)?.*";
		String lText = new String(lOut.toByteArray(), fCSV);
		assertTrue(lText.lines().anyMatch(pZeile -> pZeile.matches(lErwartet)), lText);
	}
}
