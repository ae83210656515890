/*
 * Builds the export tests' data in a freshly created test database before a program starts. It
 * connects, switches on a setting in the active settings file, creates the Application, and saves
 * master data, a resident with admission, care level and an absence, two invoices, a service with
 * a price, and a report configuration. Objects are always saved before the objects that refer to
 * them. The connection is disconnected at the end. Dates derive from Uhr's current time, so the
 * data move with the month in which the test runs.
 */
package dan.test;

import dan.application.Application;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.DanConnection;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Abwesenheitsgrund;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.BB_Konfig_Einstellungen;
import dan.stammdaten.businessObjects.BB_Konfiguration;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.Preis;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.Rechnungslauf;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.stammdaten.businessObjects.Transaction;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.PflegestufenTyp;
import dan.stammdaten.businessObjects.RechnungsVersion;
import dan.util.AngebrocheneZeitraumBehandlung;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.Geschlecht;
import dan.util.KostentraegerArt;
import dan.util.Money;
import dan.util.RechnungArt;
import dan.util.ReportTyp;
import dan.util.Uhr;

import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.List;

/**
 * Daten der Export-Tests (Kundenschalter 5182 an): Mandant "Haus Linde" (Profitcenter 7), Pflegeart
 * "Vollstationaer", Pflegegrad 3, die Bewohnerin Erna Linde seit dem Ersten vor drei Monaten mit
 * Pflegegrad 3 und im Vormonat vom 10. bis 14. abwesend (3 volle Tage), Rechnungen ueber den Vormonat
 * und den laufenden Monat, die Leistung U01
 * "Unterkunft" zu 23,10 und die Pflegekennzahlen-Konfiguration "Test" (Haus Linde, Vollstationaer).
 */
public final class ProjektTestDaten
{
	/**
	 * Name given to the first Mandant, for tests that look it up.
	 */
	public static final String MANDANT = "Haus Linde";

	private ProjektTestDaten()
	{
	}

	/** Legt die Testdatenbank und die Daten an (vor dem Start eines Programms) */
	public static void anlegen() throws Exception
	{
		// On its first call in the JVM, connect recreates the database and makes the Mandant with
		// the lowest MAND_ID current; that Mandant is renamed below.
		DanConnection lConnection = DanTestDatabase.connect();
		// Appends to the settings file in use, and reload makes the new entry visible. The leading
		// newline keeps the entry off a last line that lacks a line break.
		try (FileWriter lOut = new FileWriter(SystemPropertiesHandler.getSystemPropertyFilename(), true))
		{
			lOut.write("\ncustomid.5182=true\n");
		}
		SystemPropertiesHandler.reload();
		// Creates the Application instance on this connection before any business object is saved.
		Application.getInstance(lConnection);

		// Loaded by the current Mandant's id, so the changes below apply to that existing Mandant.
		Mandant lMandant = (Mandant) BusinessObjectUtil.getBusinessObject(lConnection, lConnection.getCurrentMandant().getId(), Mandant.class);
		lMandant.setBezeichnung(MANDANT);
		lMandant.setValue(Mandant.MAND_ALLOHEIM_PROFITCENTER, Long.valueOf(7));
		save(lConnection, lMandant);
		// The current Mandant is replaced by the saved object, so later work sees its new values.
		lConnection.setCurrentMandant(lMandant);

		Pflegeart lPflegeart = new Pflegeart();
		lPflegeart.setValue(Pflegeart.PFLA_BEZEICHNUNG, "Vollstationaer");
		lPflegeart.setValue(Pflegeart.PFLA_ART, PflegeartTyp.VOLLSTATIONAEREPFLEGE);
		Pflegestufe lStufe = new Pflegestufe();
		lStufe.setBezeichnung("Pflegegrad 3");
		lStufe.setNummer("3");
		lStufe.setValue(Pflegestufe.PFST_GRAD, Long.valueOf(3));
		lStufe.setValue(Pflegestufe.PFST_TYP, PflegestufenTyp.PFLEGEGRAD);
		lStufe.setIsAktuell(Boolean.TRUE);
		save(lConnection, lPflegeart, lStufe);

		// First day of the current month, three months back, at start of day; if the clock is in
		// month m, this is the 1st of month m-3.
		DanDate lAufnahme = Uhr.getTime().getDayOfMonthFirst().getPreviousMonth(3).getStartOfDay();
		Bewohner lBewohner = new Bewohner();
		lBewohner.setNachname("Linde");
		lBewohner.setVorname("Erna");
		lBewohner.setGeburtsdatum(new DanDate(3, 4, 1935));
		lBewohner.setValue("PERS_GESCHLECHT", Geschlecht.WEIBLICH);
		lBewohner.setValue("PERS_LASTSCHR_KZ", Boolean.FALSE);
		save(lConnection, lBewohner);
		Aufnahmehistorie lAufenthalt = new Aufnahmehistorie();
		lAufenthalt.setBewohner(lBewohner);
		lAufenthalt.setPflegeart(lPflegeart);
		lAufenthalt.setGueltigVon(lAufnahme);
		lAufenthalt.setValue(Aufnahmehistorie.AUHI_BEWERBER_KZ, Boolean.FALSE);
		Pflegestufenhistorie lPflegegrad = new Pflegestufenhistorie();
		lPflegegrad.setBewohner(lBewohner);
		lPflegegrad.setPflegestufe(lStufe);
		lPflegegrad.setGueltigVon(lAufnahme);
		// First day of the previous month, which is also the basis of the absence and the
		// invoices.
		DanDate lVormonat = Uhr.getTime().getDayOfMonthFirst().getPreviousMonth();
		Abwesenheitsgrund lGrund = new Abwesenheitsgrund();
		lGrund.setValue(Abwesenheitsgrund.ABGR_BEZEICHNUNG, "Krankenhaus");
		// The reason is saved on its own first, because the absence refers to it.
		save(lConnection, lGrund);
		Abwesenheit lAbwesenheit = new Abwesenheit();
		lAbwesenheit.setBewohner(lBewohner);
		lAbwesenheit.setAbwesenheitsgrund(lGrund);
		// From day 1, nine days on is the 10th at 08:00 and thirteen days on is the 14th at 18:00,
		// so only the 11th to the 13th are whole days.
		lAbwesenheit.setAbwesendVon(lVormonat.getNextDay(9).getStartOfDay().getNextHour(8));
		lAbwesenheit.setAbwesendBis(lVormonat.getNextDay(13).getStartOfDay().getNextHour(18));
		// Admission, care level history and absence are saved in one call, after the resident,
		// care type and level they point to.
		save(lConnection, lAufenthalt, lPflegegrad, lAbwesenheit);

		// The previous month's first plus one month is the current month's first, giving one
		// invoice for each month.
		for (DanDate lMonat : new DanDate[] { lVormonat, lVormonat.getNextMonth() })
		{
			rechnung(lConnection, lBewohner, lPflegeart, lMonat);
		}

		Sachkonto lKonto = new Sachkonto();
		lKonto.setValue(Sachkonto.SAKO_NUMMER, 8400L);
		Rechnungslauf lLauf = new Rechnungslauf();
		lLauf.setValue(Rechnungslauf.RLAU_BEZEICHNUNG, "Monatslauf");
		save(lConnection, lKonto, lLauf);
		Leistung lLeistung = new Leistung();
		lLeistung.setValue("LEIS_RLAU_ID", lLauf);
		lLeistung.setValue("LEIS_SAKO_ID", lKonto);
		lLeistung.setValue("LEIS_ANGEBR_MONAT", AngebrocheneZeitraumBehandlung.SEPARAT_PLANEN);
		lLeistung.setValue("LEIS_NUMMER", "U01");
		lLeistung.setValue("LEIS_BEZEICHNUNG", "Unterkunft");
		lLeistung.setValue("LEIS_EINHEIT", Einheit.TAG);
		// Every listed flag column is set to FALSE explicitly instead of being left unset.
		for (String lKennzeichen : new String[] { "LEIS_AUTOBERECH_KZ", "AUFNAHMEMONAT_KZ", "LEIS_ENTLASSMONAT_KZ", "TEXT_AENDERN_KZ", "LEIS_KOST_ZIM_KZ",
				"LEIS_KART_ZIM_KZ" })
		{
			lLeistung.setValue(lKennzeichen, Boolean.FALSE);
		}
		// Same start as the price's validity below.
		lLeistung.setValue("LEIS_GUELTIG_VON", new DanDate(1, 1, 2023));
		save(lConnection, lLeistung);
		Preis lPreis = new Preis();
		lPreis.setLeistung(lLeistung);
		// The price uses the Mandant's home currency, while the invoices pass a null currency.
		lPreis.setValue(Preis.PREI_BETRAG, new Money(new BigDecimal("23.10"), lMandant.getHauswaehrung()));
		lPreis.setGueltigVon(new DanDate(1, 1, 2023));
		save(lConnection, lPreis);

		BB_Konfiguration lKonfiguration = new BB_Konfiguration();
		lKonfiguration.setValue(BB_Konfiguration.BBKO_BEZEICHNUNG, "Test");
		lKonfiguration.setValue(BB_Konfiguration.BBKO_REPORT_TYP, ReportTyp.PFLEGEKENNZAHLEN);
		save(lConnection, lKonfiguration);
		// The configuration is saved first so both settings can refer to it. MANDANT stores the id
		// as text, and PFLEGEART stores the care type's name rather than its id.
		save(lConnection, einstellung(lKonfiguration, "MANDANT", lMandant.getId().toString()), einstellung(lKonfiguration, "PFLEGEART", "Vollstationaer"));
		// Disconnects the connection from connect, so later code has to connect again.
		lConnection.disconnect();
	}

	/** Eine Rechnung an die Bewohnerin ueber den Monat pMonat, eingefuegt wie die Abrechnung sie schreibt */
	private static void rechnung(DanConnection pConnection, Bewohner pBewohner, Pflegeart pPflegeart, DanDate pMonat) throws Exception
	{
		// The invoice number is the month's number, so the two invoices get different numbers;
		// both sums are 100.00.
		Rechnung lRechnung = new Rechnung();
		lRechnung.setRechnungsArt(RechnungArt.RECHNUNG);
		lRechnung.setNummer(Long.valueOf(pMonat.getMonth()));
		lRechnung.setDatum(pMonat.getMonatsanfang());
		lRechnung.setBewohner(pBewohner);
		lRechnung.setEmpfaenger(pBewohner);
		lRechnung.setKostentraegerArt(KostentraegerArt.createSelbstzahlerKostentraegerArt());
		lRechnung.setPflegeart(pPflegeart);
		lRechnung.setGueltigVon(pMonat.getMonatsanfang());
		lRechnung.setGueltigBis(pMonat.getMonatsende());
		lRechnung.setGesamtSumme(new Money(new BigDecimal("100.00"), null));
		lRechnung.setNettoSumme(new Money(new BigDecimal("100.00"), null));
		lRechnung.setValue(Rechnung.RECG_VERSION, RechnungsVersion.VERSION_3);
		TransactionHandler.save(new Transaction()
		{
			@Override
			public Object save() throws Exception
			{
				// Inserted through the insert handler inside a Transaction instead of save, and
				// its return value becomes the invoice's transaction identification.
				lRechnung.setTransactionIdentification(BusinessObjectUtil.getInsertHandler(pConnection).insertTable(lRechnung, null));
				return null;
			}
		}, pConnection);
	}

	/**
	 * Returned unsaved; anlegen saves it after the configuration it points to.
	 */
	private static BB_Konfig_Einstellungen einstellung(BB_Konfiguration pKonfiguration, String pSchluessel, String pWert)
	{
		BB_Konfig_Einstellungen lEinstellung = new BB_Konfig_Einstellungen();
		lEinstellung.setValue(BB_Konfig_Einstellungen.BBKE_BBKO_ID, pKonfiguration);
		lEinstellung.setValue(BB_Konfig_Einstellungen.BBKE_SCHLUESSEL, pSchluessel);
		lEinstellung.setValue(BB_Konfig_Einstellungen.BBKE_WERT, pWert);
		return lEinstellung;
	}

	private static void save(DanConnection pConnection, BusinessObject... pObjekte) throws Exception
	{
		// All objects go into one TransactionHandler.save call.
		TransactionHandler.save(pConnection, List.of(pObjekte), null);
	}
}
