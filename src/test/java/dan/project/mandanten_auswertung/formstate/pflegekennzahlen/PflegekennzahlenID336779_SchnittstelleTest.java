/*
 * Creates the project test data and sets the system properties path and filtername. It then calls
 * main in this JVM and expects exactly one CSV file whose name holds an 8-digit and a 4-digit
 * stamp. Every line is split on semicolons, the client and profit center columns are checked, and
 * the value column is collected by tile ID to check the count of distinct tiles and single values.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.test.ProjektTestDaten;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** Die Pflegekennzahlen der gespeicherten Konfiguration -Dfiltername als CSV in -Dpath: je Kachel des Logik-Handlers eine Zeile. */
class PflegekennzahlenID336779_SchnittstelleTest
{
	@Test
	void kachelnDerKonfiguration() throws Exception
	{
		ProjektTestDaten.anlegen();
		File lDir = Files.createTempDirectory("pflegekennzahlen").toFile();
		// main is called directly, so the properties are set in this JVM and stay set for any
		// later test in the same JVM.
		System.setProperty("path", lDir.getPath());
		System.setProperty("filtername", "Test");

		PflegekennzahlenID336779_Schnittstelle.main(new String[0]);

		File[] lDateien = lDir.listFiles();
		assertEquals(1, lDateien.length);
		assertTrue(lDateien[0].getName().matches("Pflegekennzahlen_\\d{8}_\\d{4}\\.csv"), lDateien[0].getName());
		// Zeile: Mandant;Profitcenter;Stichtag;Kategorie;Kachel-ID;Kachel;Wert
		HashMap<String, String> lWerte = new HashMap<String, String>();
		// The file is read as windows-1252 line by line.
		for (String lZeile : Files.readAllLines(lDateien[0].toPath(), Charset.forName("windows-1252")))
		{
			String[] lSpalten = lZeile.split(";");
			// Every line must begin with the project client and profit center 7.
			assertEquals(ProjektTestDaten.MANDANT + ";7", lSpalten[0] + ";" + lSpalten[1]);
			// Lines are keyed by tile ID, so a repeated ID would overwrite the earlier value and
			// would not raise the count checked below.
			lWerte.put(lSpalten[4], lSpalten[6]);
		}
		assertEquals(15, lWerte.size(), lWerte.toString());
		assertEquals("1", lWerte.get("6"));           // Anzahl Bewohner
		assertEquals("0", lWerte.get("1"));           // Behandlungspflege
		assertEquals("1", lWerte.get("10"));          // ohne BI nach 14 Tagen
		assertEquals("1", lWerte.get("15"));          // ohne SIS (Anzahl)
		// The percentage is expected with a comma as decimal separator and four decimal places.
		assertEquals("100,0000", lWerte.get("7"));    // ohne SIS (Anteil in Prozent)
	}
}
