/*
 * Fills a test database by plain JDBC inserts with two services, two residents, a prescribing
 * doctor, stays and prescriptions. It then runs the CSV export of the service catalogue and of the
 * medication-by-doctor report and compares the text they write. Setup runs once before all tests
 * and keeps the connection in sCon, which every insert helper uses. Application.getInstance is
 * called with that connection before any report runs. Output is decoded as windows-1252, with ";"
 * as the separator.
 */
package dan.danReport.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dan.application.Application;
import dan.database.DanConnection;
import dan.exceptionHandling.DanNoElementFound;
import dan.project.mandanten_auswertung.formstate.leistungskatalog_ID331341.LeistungskatalogID331341ReportHandler;
import dan.project.mandanten_auswertung.formstate.medikation_arzt_ID328288.MedikationVerordnungsarztReportHandlerID328288;
import dan.project.reporter.export.ExcelExportContainer;
import dan.test.DanTestDatabase;
import dan.util.DanDate;
import dan.util.ZeitPeriode;

import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Die beiden mit dem Programm ausgelieferten Report-Definitionen werden geladen und als CSV exportiert. */
class DanRWizardExportTest {

	private static DanConnection sCon;

	@BeforeAll
	static void daten() throws Exception {
		sCon = DanTestDatabase.connect();
		// wie der Start einer Schnittstelle (SchnittstelleUtil.startUtilityTouchPflege)
		Application.getInstance(sCon);
		// All rows are tied to the connection's current client.
		Long lMand = sCon.getCurrentMandant().getId();
		// Service 200 is inserted before 100, so the order of the expected output comes from the
		// export, not from the order of insertion.
		insert("INSERT INTO LEISTUNGEN (LEIS_MAND_ID, LEIS_NUMMER, LEIS_BEZEICHNUNG, LEIS_EINHEIT, LEIS_GUELTIG_VON, LEIS_LAST_USER, LEIS_TIMESTAMP) VALUES (?,?,?,?,?,'T',now())",
				lMand, "200", "Pflege", "TAG", java.sql.Date.valueOf("2024-01-01"));
		insert("INSERT INTO LEISTUNGEN (LEIS_MAND_ID, LEIS_NUMMER, LEIS_BEZEICHNUNG, LEIS_EINHEIT, LEIS_GUELTIG_VON, LEIS_LAST_USER, LEIS_TIMESTAMP) VALUES (?,?,?,?,?,'T',now())",
				lMand, "100", "Unterkunft", "MON", java.sql.Date.valueOf("2023-01-01"));
		// Adler wohnt seit 2020 im Haus, Berger ist Mitte 2019 ausgezogen
		insert("INSERT INTO PERSONEN (PERS_ID, PERS_MAND_ID, PERS_PTYP_ID, PERS_BEWOHNER_KZ, PERS_NACHNAME, PERS_VORNAME, PERS_LAST_USER, PERS_TIMESTAMP) VALUES (?,?,1,true,?,?,'T',now())",
				1001L, lMand, "Adler", "Anna");
		insert("INSERT INTO PERSONEN (PERS_ID, PERS_MAND_ID, PERS_PTYP_ID, PERS_BEWOHNER_KZ, PERS_NACHNAME, PERS_VORNAME, PERS_LAST_USER, PERS_TIMESTAMP) VALUES (?,?,1,true,?,?,'T',now())",
				1002L, lMand, "Berger", "Bernd");
		// Person type 3, without the resident flag. Every prescription below names this person, id
		// 1003, as prescriber.
		insert("INSERT INTO PERSONEN (PERS_ID, PERS_MAND_ID, PERS_PTYP_ID, PERS_NACHNAME, PERS_VORNAME, PERS_LAST_USER, PERS_TIMESTAMP) VALUES (?,?,3,?,?,'T',now())",
				1003L, lMand, "Huber", "Hans");
		// Adler's stay is open-ended; Berger's ends in mid-2019.
		aufnahme(1001L, "2020-01-01", null);
		aufnahme(1002L, "2018-01-01", "2019-06-30");
		// Of Adler's three prescriptions only Ibuprofen is expected in the output: the second was
		// stopped in 2019, and the third is cancelled.
		verordnung(1001L, "Ibuprofen", "2024-01-10 08:00:00", null, false);
		verordnung(1001L, "Abgesetzt", "2019-01-01 08:00:00", "2019-12-31 08:00:00", false);
		verordnung(1001L, "Storniert", "2024-02-01 08:00:00", null, true);
		// Berger's prescription is never stopped, which is why it appears once the export is no
		// longer limited to current residents.
		verordnung(1002L, "Bmed", "2019-01-01 08:00:00", null, false);
	}

	private static void aufnahme(Long pBewohner, String pVon, String pBis) throws Exception {
		insert("INSERT INTO AUFNAHMEHISTORIE (AUHI_MAND_ID, AUHI_PERSCLIENT_ID, AUHI_GUELTIG_VON, AUHI_GUELTIG_BIS, AUHI_STORNIERT_KZ, AUHI_BEWERBER_KZ, AUHI_LAST_USER, AUHI_TIMESTAMP) VALUES (?,?,?,?,false,false,'T',now())",
				sCon.getCurrentMandant().getId(), pBewohner, java.sql.Date.valueOf(pVon), pBis == null ? null : java.sql.Date.valueOf(pBis));
	}

	private static void verordnung(Long pBewohner, String pMedikament, String pVon, String pBis, boolean pStorniert) throws Exception {
		insert("INSERT INTO AERZ_VERORDNUNGEN (AEVO_MAND_ID, AEVO_PERSCLIENT_ID, AEVO_VER_ARZT_ID, AEVO_MEDIKAMENT, AEVO_MORGEN, AEVO_VER_DATUM, AEVO_ABS_DATUM, AEVO_STORNIERT_KZ, AEVO_LAST_USER, AEVO_TIMESTAMP) VALUES (?,?,1003,?,1,?,?,?,'T',now())",
				sCon.getCurrentMandant().getId(), pBewohner, pMedikament, Timestamp.valueOf(pVon), pBis == null ? null : Timestamp.valueOf(pBis), pStorniert);
	}

	/**
	 * Binds the values in order to the 1-based placeholders with setObject, then runs the single
	 * update.
	 */
	private static void insert(String pSql, Object... pWerte) throws Exception {
		try (PreparedStatement lStatement = sCon.getJdbcConnection().prepareStatement(pSql)) {
			for (int i = 0; i < pWerte.length; i++) {
				lStatement.setObject(i + 1, pWerte[i]);
			}
			lStatement.executeUpdate();
		}
	}

	/**
	 * Exports the medication report from 1 January of pVonJahr to 31 December of pBisJahr.
	 * According to the assertions, pNurAktuell drops Berger, who has moved out.
	 */
	private static String medikation(int pVonJahr, int pBisJahr, boolean pNurAktuell) throws Exception {
		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		MedikationVerordnungsarztReportHandlerID328288.exportCSV(new ExcelExportContainer(lOut, ";", ","),
				new ZeitPeriode(new DanDate(1, 1, pVonJahr), new DanDate(31, 12, pBisJahr)), pNurAktuell);
		return lOut.toString("windows-1252");
	}

	@Test
	void leistungskatalogListetDieLeistungenDesMandantenNachNummer() throws Exception {
		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		// The third constructor argument matches the decimal mark in the expected text: "." here
		// and "," in the medication export with its 1,0000.
		LeistungskatalogID331341ReportHandler.exportCSV(new ExcelExportContainer(lOut, ";", "."));
		// Unit codes TAG and MON appear as Tag and Monat, and rows follow service number order,
		// 100 before 200.
		assertEquals("Leistungsnummer;Bezeichnung;Einheit;Leistungstyp;Leistungsträger;Verzeichnisnummer;Gültig von;Gültig bis\r\n"
				+ "100;Unterkunft;Monat;;;;01.01.2023;\r\n"
				+ "200;Pflege;Tag;;;;01.01.2024;\r\n", lOut.toString("windows-1252"));
	}

	@Test
	void medikationNimmtVerordnungenImZeitraumUndDieBewohnerDerAuswahl() throws Exception {
		String lKopf = "Name;Vorname;Geburtsdatum;Medikament;Wirkstoff;Morgens;Mittags;Abends;Nachts;Verordnet am;Verordnungsarzt Name;Verordnungsarzt Vorname;Abgesetzt am\r\n";
		String lAdler = "Adler;Anna;;Ibuprofen;;1,0000;;;;10.01.2024;Huber;Hans;\r\n";
		// From 2020 to 2100 with the flag set, only Adler's current prescription remains.
		assertEquals(lKopf + lAdler, medikation(2020, 2100, true));
		assertEquals(lKopf + lAdler + "Berger;Bernd;;Bmed;;1,0000;;;;01.01.2019;Huber;Hans;\r\n", medikation(2020, 2100, false));
		// A period with no prescriptions makes the export throw DanNoElementFound instead of
		// writing only the header.
		assertThrows(DanNoElementFound.class, () -> medikation(2000, 2001, false));
	}
}
