/*
 * Sets up the current client (Mandant) for the SAP export with a profit center, and creates one
 * resident, a social welfare office as payer and one invoice. It then runs
 * FibuAlleMandantenAlloheimExport_Schnittstelle's main in a separate JVM. The test passes when the
 * process exits with 0, the export files contain the invoice number, and the invoice read back
 * from the database has its Fibu handover set.
 */
package dan.project.mandanten_auswertung.formstate.fibuExport294507;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.finanz.FinanzTestDaten;
import dan.finanz.interfaces.sap_Alloheim.SAP_Alloheim_Metadata;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.util.Buchungsdatum;
import dan.util.DanDate;
import dan.util.KostentraegerArt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Der Fibu-Export aller Mandanten mit Profitcenter, wie ihn README startet: main in einer eigenen JVM (Programm Utility, ohne
 * Anmeldung) auf der Testdatenbank, -Dpath; die offenen Rechnungen in die Exportdatei des Mandanten.
 */
class FibuAlleMandantenAlloheimExport_SchnittstelleTest
{
	@TempDir
	Path iTemp;

	@Test
	void offeneRechnungenDesMandantenMitProfitcenter() throws Exception
	{
		// The client is loaded again by the id of the current Mandant of the connection, so the
		// changes below are made on a persisted object.
		Mandant lMandant = (Mandant) BusinessObjectUtil.getBusinessObject(FinanzTestDaten.connect().getCurrentMandant().getId(), Mandant.class);
		// These parameters are written before the child process starts, because the child can only
		// see what is stored.
		FinanzTestDaten.parameter("MANDANT_FIBU_SAP_ALLOHEIM_BUCHUNGSKREIS", "1000");
		FinanzTestDaten.parameter("MANDANT_FIBU_SAP_ALLOHEIM_ABSTIMMKONTO", "140000");
		FinanzTestDaten.parameter("MANDANT_FIBU_DATEI_LOESCHEN", "1");
		// A fresh export directory keeps earlier files out of the content check below.
		File lExport = Files.createDirectory(iTemp.resolve("export")).toFile();
		lMandant.setValue(Mandant.MAND_FIBU_PROGRAMM, SAP_Alloheim_Metadata.NAME);
		// The export path points into the temporary directory. The check later reads every file in
		// that directory, so the file does not have to keep this exact name.
		lMandant.setValue(Mandant.MAND_FIBU_DATEI_PFAD, new File(lExport, "SAPALLO.TXT").getPath());
		lMandant.setValue(Mandant.MAND_PERSONENKONTEN_EXPORT_KZ, Boolean.TRUE);
		lMandant.setValue(Mandant.MAND_BUCHUNGSDATUM, Buchungsdatum.createBuchungsdatumPositionLetzterDesMonats());
		lMandant.setValue(Mandant.MAND_ALLOHEIM_PROFITCENTER, Long.valueOf(7));
		// The client must be saved before the child JVM starts, because a separate process cannot
		// see this test's in-memory objects.
		FinanzTestDaten.save(lMandant);
		Bewohner lBewohner = FinanzTestDaten.bewohner("Fibulauf", Long.valueOf(10010));
		KostentraegerArt lArt = KostentraegerArt.createSozialhilfeKostentraegerArt();
		Sozialamt lAmt = FinanzTestDaten.kostentraeger(new Sozialamt(), "Sozialamt Fibulauf", Long.valueOf(10011), new SozialamtBeziehung(), lArt, lBewohner,
				"AZ-1");
		Rechnung lRechnung = FinanzTestDaten.rechnung(lBewohner, lAmt, lArt, new DanDate(31, 1, 2024), "50.00",
				FinanzTestDaten.leistung("P01", "Pflegeleistung", FinanzTestDaten.sachkonto(8400)));
		Path lProtokoll = Files.createDirectory(iTemp.resolve("protokoll"));
		// The child uses the java binary and the classpath of the running JVM. It is pointed at
		// the same system properties file, and its -Dpath is the protocol directory.
		ProcessBuilder lBuilder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Ddan.properties=" + SystemPropertiesHandler.getSystemPropertyFilename(), "-Dpath=" + lProtokoll,
				FibuAlleMandantenAlloheimExport_Schnittstelle.class.getName());
		// Standard error is merged into standard output and written to ausgabe.log, which is added
		// to the failure message below.
		lBuilder.redirectErrorStream(true).redirectOutput(lProtokoll.resolve("ausgabe.log").toFile());
		// waitFor blocks until the child ends. Any exit code other than 0 fails the test.
		assertEquals(0, lBuilder.start().waitFor());

		StringBuilder lInhalt = new StringBuilder();
		for (File lDatei : lExport.listFiles())
		{
			// The files are decoded as ISO-8859-1 and joined, so the invoice number may appear in
			// any of them.
			lInhalt.append(new String(Files.readAllBytes(lDatei.toPath()), StandardCharsets.ISO_8859_1));
		}
		assertTrue(lInhalt.toString().contains(String.valueOf(lRechnung.getNummer())), lInhalt + Files.readString(lProtokoll.resolve("ausgabe.log")));
		// The invoice is read again from the database, because only the child process marks its
		// handover.
		assertNotNull(((Rechnung) BusinessObjectUtil.getBusinessObject(lRechnung.getId(), Rechnung.class)).getFibuUebergabe());
	}
}
