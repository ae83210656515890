/*
 * Runs a full month of billing against PostgreSQL and checks the invoices it writes. A @BeforeAll
 * method creates the shared Pflegegrad, Rechnungslauf and Sachkonto once, and every test builds
 * its own Leistungen, prices, Bewohner and payer relationships on top of them. The helpers save
 * each object as soon as it is built, because later objects refer to earlier ones. Each test fills
 * an AbrechnungData, runs `fuehreDurch` on a new Abrechnung, checks its error messages and then
 * sums the invoice positions per Leistung number and per payer type.
 */
package dan.database.batch.abrechnung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.database.DanConnection;
import dan.database.batch.Fehlermeldung;
import dan.finanz.FinanzTestDaten;
import dan.finanz.abrechnung.AbrechnungData;
import dan.module.DTAVerordnung;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Abwesenheitsgrund;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Krankenkasse;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegekasse;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.Preis;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.Rechnungslauf;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.businessObjects.Steuersatz;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Umsatzsteuer;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.VerminderteLeistung;
import dan.stammdaten.businessObjects.Waehrung;
import dan.stammdaten.businessObjects.Zuzahlungs_Historie;
import dan.stammdaten.businessObjects.util.Zuzahlungskennzeichen;
import dan.stammdaten.veraenderungen.VerminderteLeistungsTyp;
import dan.util.AngebrocheneZeitraumBehandlung;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.Personentyp;
import dan.util.Prozentsatz;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Abrechnungslauf auf PostgreSQL: ein Bewohner mit Aufenthalt, Pflegegrad, Preisen, Pflegekasse, ab der Monatsmitte
 * Sozialhilfe und einer Abwesenheit wird fuer einen Monat abgerechnet.
 */
class AbrechnungTest
{
	/**
	 * Static state shared by all tests, filled once in verbinden; the helpers read sConnection and
	 * sEuro, so verbinden must run before any of them.
	 */
	private static DanConnection sConnection;
	private static Waehrung sEuro;
	private static Pflegeart sStationaer;
	private static Pflegestufe sGrad3;
	private static Rechnungslauf sLauf;
	private static Sachkonto sKonto;

	@BeforeAll
	static void verbinden() throws Exception
	{
		sConnection = FinanzTestDaten.connect();
		sEuro = sConnection.getCurrentMandant().getHauswaehrung();
		sStationaer = FinanzTestDaten.stationaer();
		sGrad3 = new Pflegestufe();
		sGrad3.setValue(Pflegestufe.PFST_BEZEICHNUNG, "Pflegegrad 3");
		sGrad3.setValue(Pflegestufe.PFST_GRAD, Long.valueOf(3));
		sLauf = new Rechnungslauf();
		sLauf.setValue(Rechnungslauf.RLAU_BEZEICHNUNG, "Monatslauf");
		sKonto = new Sachkonto();
		sKonto.setValue(Sachkonto.SAKO_NUMMER, 8400L);
		save(sGrad3, sLauf, sKonto);
	}

	/**
	 * Passes all given objects to a single TransactionHandler.save call on the shared connection.
	 */
	private static void save(BusinessObject... pObjekte) throws Exception
	{
		TransactionHandler.save(sConnection, List.of(pObjekte), null);
	}

	/**
	 * Builds the amount from a String through BigDecimal, so a value such as "610.65" keeps its
	 * exact decimals, in the Mandant's home currency.
	 */
	private static Money euro(String pBetrag)
	{
		return new Money(new BigDecimal(pBetrag), sEuro);
	}

	/** Eine automatisch geplante Leistung (ohne Typ: eine vereinbarte) mit einem Preis ab Jahresbeginn 2024 */
	private static Leistung leistung(String pNummer, Leistungstyp pTyp, Einheit pEinheit, Pflegestufe pStufe, KostentraegerArt pArt, String pPreis)
			throws Exception
	{
		// The Leistung is saved before its Preis because the Preis refers to it. Monthly
		// Leistungen bill a broken month as a whole (VOLLSTAENDIG) and all others are planned
		// separately. Automatic calculation and its start date are set only when pTyp is given, so
		// an untyped Leistung is billed only through a VereinbarteLeistung. All five listed flags
		// are set to false.
		Leistung lLeistung = new Leistung();
		lLeistung.setValue("LEIS_NUMMER", pNummer);
		lLeistung.setValue("LEIS_BEZEICHNUNG", pTyp == null ? "Friseur" : pTyp.getDisplayText());
		lLeistung.setValue("LEIS_EINHEIT", pEinheit);
		lLeistung.setValue("LEIS_LEISTUNGSTYP", pTyp);
		lLeistung.setValue("LEIS_PFST_ID", pStufe);
		lLeistung.setValue("LEIS_KOSTENTRAEGER", pArt);
		lLeistung.setValue("LEIS_PFLA_ID", sStationaer);
		lLeistung.setValue("LEIS_RLAU_ID", sLauf);
		lLeistung.setValue("LEIS_SAKO_ID", sKonto);
		lLeistung.setValue("LEIS_ANGEBR_MONAT", Einheit.MONAT.equals(pEinheit) ? AngebrocheneZeitraumBehandlung.VOLLSTAENDIG : AngebrocheneZeitraumBehandlung.SEPARAT_PLANEN);
		for (String lKennzeichen : new String[] { "AUFNAHMEMONAT_KZ", "LEIS_ENTLASSMONAT_KZ", "TEXT_AENDERN_KZ", "LEIS_KOST_ZIM_KZ", "LEIS_KART_ZIM_KZ" })
			lLeistung.setValue(lKennzeichen, Boolean.FALSE);
		lLeistung.setValue("LEIS_AUTOBERECH_KZ", Boolean.valueOf(pTyp != null));
		lLeistung.setValue("LEIS_GUELTIG_VON", new DanDate(1, 1, 2024));
		lLeistung.setValue("AUTOM_GUELTIG_VON", pTyp == null ? null : new DanDate(1, 1, 2024));
		save(lLeistung);
		Preis lPreis = new Preis();
		lPreis.setLeistung(lLeistung);
		lPreis.setValue(Preis.PREI_BETRAG, euro(pPreis));
		lPreis.setGueltigVon(new DanDate(1, 1, 2024));
		save(lPreis);
		return lLeistung;
	}

	/** Die Angaben eines Laufs fuer den Maerz 2024 mit dem Rechnungsdatum 5.4.2024 */
	private static AbrechnungData maerz(Bewohner pBewohner)
	{
		AbrechnungData lDaten = new AbrechnungData();
		// Wraps the single Bewohner in an ArrayList, so AbrechnungData gets a modifiable list
		// rather than the unmodifiable one from List.of.
		lDaten.setBewohner(new ArrayList<>(List.of(pBewohner)));
		lDaten.setAbrechnungVon(new DanDate(1, 3, 2024));
		lDaten.setAbrechnungBis(new DanDate(31, 3, 2024));
		lDaten.setRechnungsDatum(new DanDate(5, 4, 2024));
		return lDaten;
	}

	/**
	 * Fills the fields shared by every KostentraegerBeziehung subclass (payer type, Bewohner,
	 * payer and start date) and saves the relation at once.
	 */
	private static <T extends KostentraegerBeziehung> void beziehung(T pBeziehung, KostentraegerArt pArt, Bewohner pBewohner, BusinessObject pTraeger, DanDate pVon)
			throws Exception
	{
		pBeziehung.setKostentraegerArt(pArt);
		pBeziehung.setBewohner(pBewohner);
		pBeziehung.setValue(KostentraegerBeziehung.CLKO_PERSKOST_ID, pTraeger);
		pBeziehung.setGueltigVon(pVon);
		save(pBeziehung);
	}

	/**
	 * Adds the total of every position whose Leistung number matches, so a Leistung split over
	 * several positions, such as full and reduced days, yields one sum. With no match the result
	 * is zero.
	 */
	private static Money summe(Rechnung pRechnung, String pLeistungsnummer)
	{
		Money lSumme = Money.createMoneyMitBetragNull();
		for (RechnungsPosition lPosition : pRechnung.getRechnungsPositionen())
			if (pLeistungsnummer.equals(lPosition.getLeistung().getNummer()))
				lSumme = lSumme.add(lPosition.getGesamtSumme());
		return lSumme;
	}

	private static Rechnung rechnung(Abrechnung pLauf, KostentraegerArt pArt)
	{
		// Returns the first invoice of the given payer type. get() throws NoSuchElementException
		// when there is none, which fails the test.
		return pLauf.getRechnungen().stream().filter(pRechnung -> pArt.equals(pRechnung.getKostentraegerArt())).findFirst().get();
	}

	@Test
	void monatMitPflegepauschaleAbwesenheitSozialhilfeUndSteuer() throws Exception
	{
		Leistung lPflege = leistung("P01", Leistungstyp.createTypPflegeleistung(), Einheit.TAG, sGrad3, null, "80.00");
		leistung("U01", Leistungstyp.createTypUnterkunftUndVerpflegung(), Einheit.TAG, null, null, "30.00");
		leistung("I01", Leistungstyp.createTypInvestition(), Einheit.TAG, null, null, "20.00");
		// The monthly Pflegepauschale for Pflegegrad 3 is charged to the Pflegekasse. The share
		// each day-based payer gets deducted is asserted further below.
		leistung("PP3", Leistungstyp.createTypPflegepauschale(), Einheit.MONAT, sGrad3, KostentraegerArt.createPflegekasseKostentraegerArt(), "1262.00");
		// Without a type, the Friseur is not calculated automatically; it reaches an invoice only
		// through the agreement created below.
		Leistung lFriseur = leistung("F01", null, Einheit.MONAT, null, null, "25.00");
		Umsatzsteuer lSteuer = new Umsatzsteuer();
		lSteuer.setValue(Umsatzsteuer.UMSA_BEZEICHNUNG, "Regelsatz");
		save(lSteuer);
		// The 19 % rate applies from 2021, so it covers March 2024. The Friseur gets the tax only
		// after the Umsatzsteuer is saved, and the rate and the Friseur are saved together.
		Steuersatz lSatz = new Steuersatz();
		lSatz.setValue(Steuersatz.STSA_UMSA_ID, lSteuer);
		lSatz.setValue(Steuersatz.STSA_SATZ, new Prozentsatz(19d));
		lSatz.setValue(Steuersatz.STSA_GUELTIG_VON, new DanDate(1, 1, 2021));
		lFriseur.setValue("LEIS_UMSA_ID", lSteuer);
		save(lSatz, lFriseur);

		Bewohner lBewohner = FinanzTestDaten.bewohner("Abrechnung", null);
		// Pflegegrad 3 from January 2024 makes the Pflegegrad-3 Leistungen P01 and PP3 apply to
		// this Bewohner in March.
		Pflegestufenhistorie lStufe = new Pflegestufenhistorie();
		lStufe.setBewohner(lBewohner);
		lStufe.setPflegestufe(sGrad3);
		lStufe.setGueltigVon(new DanDate(1, 1, 2024));
		save(lStufe);

		Pflegekasse lKasse = new Pflegekasse();
		lKasse.setPersonentyp(Personentyp.KRANKEN_PFLEGE_KASSE);
		lKasse.setNachname("Pflegekasse Nord");
		Sozialamt lAmt = new Sozialamt();
		lAmt.setPersonentyp(Personentyp.SOZIALAMT);
		lAmt.setNachname("Sozialamt Mitte");
		save(lKasse, lAmt);
		beziehung(new PflegekassenBeziehung(), KostentraegerArt.createPflegekasseKostentraegerArt(), lBewohner, lKasse, new DanDate(1, 1, 2024));
		// The Sozialamt relation starts on 16 March, which splits the month into 1–15
		// (Selbstzahler) and 16–31 (Sozialamt), so the day-based Leistungen are divided between
		// the two invoices.
		beziehung(new SozialamtBeziehung(), KostentraegerArt.createSozialhilfeKostentraegerArt(), lBewohner, lAmt, new DanDate(16, 3, 2024));

		// The Bewohner is both the client and the recipient of this agreement, and the payer type
		// is Selbstzahler.
		VereinbarteLeistung lVereinbart = vereinbart(lBewohner, lFriseur, lBewohner, KostentraegerArt.createSelbstzahlerKostentraegerArt(), "25.00",
				new DanDate(1, 1, 2024));
		lVereinbart.setValue(VereinbarteLeistung.VELE_BEZEICHNUNG, "Friseur");
		save(lVereinbart);

		Abwesenheitsgrund lKrankenhaus = new Abwesenheitsgrund();
		lKrankenhaus.setValue(Abwesenheitsgrund.ABGR_BEZEICHNUNG, "Krankenhaus");
		save(lKrankenhaus);
		// A hospital absence reduces Pflegeleistungen to 75 %. The absence lasts from 10 to 14
		// March and so falls inside the Selbstzahler half of the month.
		VerminderteLeistung lMinderung = new VerminderteLeistung();
		lMinderung.setValue(VerminderteLeistung.VERM_VEGR_ID, lKrankenhaus);
		lMinderung.setValue(VerminderteLeistung.VERM_LEISTUNGSTYP, Leistungstyp.createTypPflegeleistung());
		lMinderung.setValue(VerminderteLeistung.VERM_TYP, VerminderteLeistungsTyp.VERMINDERTE_LEISTUNG);
		lMinderung.setValue(VerminderteLeistung.VERM_PROZENTSATZ, new Prozentsatz(75d));
		Abwesenheit lAbwesenheit = new Abwesenheit();
		lAbwesenheit.setBewohner(lBewohner);
		lAbwesenheit.setAbwesenheitsgrund(lKrankenhaus);
		lAbwesenheit.setAbwesendVon(new DanDate(10, 3, 2024));
		lAbwesenheit.setAbwesendBis(new DanDate(14, 3, 2024));
		save(lMinderung, lAbwesenheit);

		AbrechnungData lDaten = maerz(lBewohner);
		Abrechnung lLauf = new Abrechnung(lDaten, sConnection);
		lLauf.fuehreDurch();

		// The message list is passed as the failure text, so a failing run shows every message.
		assertTrue(lLauf.getFehlermeldungen().stream().noneMatch(Fehlermeldung::isFehler), lLauf.getFehlermeldungen().toString());
		// One invoice per payer type: Selbstzahler, Sozialamt and Pflegekasse.
		assertEquals(3, lLauf.getRechnungen().size());
		// Selbstzahler (1.-15.3.): 15 Tage Unterkunft und Investition, Pflege 12 Tage voll und 3 Abwesenheitstage zu 75 %,
		// abzueglich des Anteils der Pflegepauschale, dazu der vereinbarte Friseur mit 19 % Steuer
		Rechnung lSelbstzahler = rechnung(lLauf, KostentraegerArt.createSelbstzahlerKostentraegerArt());
		// 12 × 80.00 + 3 × 80.00 × 75 % = 960.00 + 180.00 = 1140.00.
		assertEquals(euro("1140.00"), summe(lSelbstzahler, lPflege.getNummer()));
		// The Pflegepauschale is shared out by days: 1262.00 × 15 / 31 = 610.645, rounded to
		// 610.65 and deducted.
		assertEquals(euro("-610.65"), summe(lSelbstzahler, "PP3"));
		// 1140.00 + 15 × 30.00 + 15 × 20.00 − 610.65 + 25.00 = 1140.00 + 450.00 + 300.00 − 610.65
		// + 25.00 = 1304.35.
		assertEquals(euro("1304.35"), lSelbstzahler.getNettoSumme());
		// Only the Friseur is taxed: 19 % of 25.00 is 4.75, and 1304.35 + 4.75 = 1309.10.
		assertEquals(euro("1309.10"), lSelbstzahler.getGesamtSumme());
		// Sozialamt (16.-31.3.) und Pflegekasse (die ganze Pauschale)
		assertEquals(euro("1428.65"), rechnung(lLauf, KostentraegerArt.createSozialhilfeKostentraegerArt()).getGesamtSumme());
		// The Sozialamt total just asserted follows the same way for 16 days: 16 × (80 + 30 + 20)
		// = 2080.00, less 1262.00 × 16 / 31 = 651.35, gives 1428.65.
		Rechnung lPflegekasse = rechnung(lLauf, KostentraegerArt.createPflegekasseKostentraegerArt());
		// The Pflegekasse invoice goes to the Kasse named in the relation, and it carries the full
		// 1262.00.
		assertEquals(lKasse.getId(), lPflegekasse.getEmpfaenger().getId());
		assertEquals(euro("1262.00"), lPflegekasse.getGesamtSumme());
		// Reads the positions back from the database, which shows that all seven Selbstzahler
		// positions were stored.
		assertEquals(7, RechnungsPosition.queryRechnungsPositionenMitLeistungen(lSelbstzahler.getId(), sConnection).size());

		// ein zweiter Lauf mit denselben Daten stellt nichts neu
		Abrechnung lZweiter = new Abrechnung(lDaten, sConnection);
		// Uses the same lDaten again; the period is already billed, so the run creates neither a
		// new invoice nor a cancellation.
		lZweiter.fuehreDurch();
		assertEquals(0, lZweiter.getRechnungen().size());
		assertEquals(0, lZweiter.getStornierteRechnungen().size());
	}

	/**
	 * Die vereinbarte Inkontinenzpauschale an die Krankenkasse des Bewohners: mit einer Verordnung (Modul DTA-Verordnungen)
	 * nach dem Rechnungsdatum meldet der Lauf den Fehler 404, mit einer frueheren stellt er die Rechnung an die Kasse.
	 */
	@Test
	void inkontinenzpauschaleAnDieKrankenkasseMitVerordnung() throws Exception
	{
		// leistung() saves the Leistung untyped, so automatic calculation stays off. The
		// Inkontinenz type is set only afterwards and is stored by the save below.
		Leistung lInko = leistung("H01", null, Einheit.MONAT, null, KostentraegerArt.createKrankenkasseKostentraegerArt(), "31.00");
		lInko.setValue("LEIS_LEISTUNGSTYP", Leistungstyp.createTypInkontinenzpauschale());
		Bewohner lBewohner = FinanzTestDaten.bewohner("Inko", null);
		Krankenkasse lKasse = new Krankenkasse();
		lKasse.setPersonentyp(Personentyp.KRANKEN_PFLEGE_KASSE);
		lKasse.setNachname("AOK Inko");
		save(lInko, lKasse);
		beziehung(new KrankenkassenBeziehung(), KostentraegerArt.createKrankenkasseKostentraegerArt(), lBewohner, lKasse, new DanDate(1, 1, 2024));
		// The agreement bills the Krankenkasse directly, with a co-payment of zero, and the
		// Bewohner is exempt from co-payment from January.
		VereinbarteLeistung lVereinbart = vereinbart(lBewohner, lInko, lKasse, KostentraegerArt.createKrankenkasseKostentraegerArt(), "31.00",
				new DanDate(1, 1, 2024));
		lVereinbart.setValue(VereinbarteLeistung.VELE_ZUZAHLUNG, euro("0.00"));
		Zuzahlungs_Historie lBefreit = new Zuzahlungs_Historie();
		lBefreit.setValue(Zuzahlungs_Historie.ZUHI_PERSCLIENT_ID, lBewohner);
		lBefreit.setValue(Zuzahlungs_Historie.ZUHI_KENNZEICHEN, Zuzahlungskennzeichen.BEFREIT);
		lBefreit.setValue(Zuzahlungs_Historie.ZUHI_GUELTIG_VON, new DanDate(1, 1, 2024));
		DTAVerordnung lVerordnung = new DTAVerordnung();
		lVerordnung.setValue(DTAVerordnung.DTAV_PERSCLIENT_ID, lBewohner);
		lVerordnung.setValue(DTAVerordnung.DTAV_GUELTIG_VON, new DanDate(1, 1, 2024));
		// 10 April lies after the invoice date of 5 April 2024.
		lVerordnung.setValue(DTAVerordnung.DTAV_VERORDNET_AM, new DanDate(10, 4, 2024));
		lVerordnung.setValue(DTAVerordnung.DTAV_LEIS_ID, lInko);
		save(lVereinbart, lBefreit, lVerordnung);
		AbrechnungData lDaten = maerz(lBewohner);

		Abrechnung lLauf = new Abrechnung(lDaten, sConnection);
		lLauf.fuehreDurch();
		// The run must report message 404, and its text must contain the Verordnung date.
		assertTrue(lLauf.getFehlermeldungen().stream().anyMatch(pMeldung -> pMeldung.getNummer() == 404 && pMeldung.getText().contains("10.04.2024")),
				lLauf.getFehlermeldungen().toString());

		// 15 February lies before the invoice date, so a new run with the same data must pass
		// without errors.
		lVerordnung.setValue(DTAVerordnung.DTAV_VERORDNET_AM, new DanDate(15, 2, 2024));
		save(lVerordnung);
		lLauf = new Abrechnung(lDaten, sConnection);
		lLauf.fuehreDurch();
		assertTrue(lLauf.getFehlermeldungen().stream().noneMatch(Fehlermeldung::isFehler), lLauf.getFehlermeldungen().toString());
		Rechnung lKrankenkasse = rechnung(lLauf, KostentraegerArt.createKrankenkasseKostentraegerArt());
		assertEquals(lKasse.getId(), lKrankenkasse.getEmpfaenger().getId());
		// The invoice goes to the Kasse from the relation, at the agreed 31.00.
		assertEquals(euro("31.00"), lKrankenkasse.getGesamtSumme());
	}

	/**
	 * Eine vereinbarte Jahresleistung mit Buchungsmonat Maerz wird im Aufnahmemonat Mai berechnet: ihr Buchungsmonat lag vor
	 * der Aufnahme (verglichen mit dem Monat 5, nicht mit dem Monat 2 im Quartal).
	 */
	@Test
	void jahresleistungMitFrueheremBuchungsmonatImAufnahmemonat() throws Exception
	{
		Leistung lJahr = leistung("J01", null, Einheit.JAHR, null, null, "120.00");
		// Overrides the monthly-only default from leistung() so the yearly Leistung is billed in
		// full in a broken month.
		lJahr.setValue("LEIS_ANGEBR_MONAT", AngebrocheneZeitraumBehandlung.VOLLSTAENDIG);
		Bewohner lBewohner = FinanzTestDaten.bewohner("Jahresleistung", null);
		// Moves the current admission to 15 May 2024, which makes May the admission month.
		Aufnahmehistorie lAufnahme = Aufnahmehistorie.getAktuelleAufnahmehistorieMitPflegeart(lBewohner.getId(), false, sConnection);
		lAufnahme.setGueltigVon(new DanDate(15, 5, 2024));
		VereinbarteLeistung lVereinbart = vereinbart(lBewohner, lJahr, lBewohner, KostentraegerArt.createSelbstzahlerKostentraegerArt(), "120.00",
				new DanDate(15, 5, 2024));
		// Booking month 3 (March) lies before the admission month.
		lVereinbart.setValue(VereinbarteLeistung.VELE_BUCHUNGSMONAT, Long.valueOf(3));
		save(lJahr, lAufnahme, lVereinbart);
		AbrechnungData lDaten = new AbrechnungData();
		lDaten.setBewohner(new ArrayList<>(List.of(lBewohner)));
		lDaten.setAbrechnungVon(new DanDate(1, 5, 2024));
		lDaten.setAbrechnungBis(new DanDate(31, 5, 2024));
		lDaten.setRechnungsDatum(new DanDate(5, 6, 2024));

		Abrechnung lLauf = new Abrechnung(lDaten, sConnection);
		lLauf.fuehreDurch();

		assertTrue(lLauf.getFehlermeldungen().stream().noneMatch(Fehlermeldung::isFehler), lLauf.getFehlermeldungen().toString());
		Money lSumme = Money.createMoneyMitBetragNull();
		// The payer is not checked: the J01 amounts from every invoice are added and must total
		// the 120.00 price exactly once.
		for (Rechnung lRechnung : lLauf.getRechnungen())
			lSumme = lSumme.add(summe(lRechnung, "J01"));
		assertEquals(euro("120.00"), lSumme);
	}

	/** Eine (nicht gespeicherte) vereinbarte Leistung pLeistung des Bewohners, einmal zu pPreis ab pVon, an pEmpfaenger als pArt */
	private static VereinbarteLeistung vereinbart(Bewohner pBewohner, Leistung pLeistung, BusinessObject pEmpfaenger, KostentraegerArt pArt, String pPreis,
			DanDate pVon)
	{
		// Sets the number to 1 and the unit price, and turns both flags off; the caller adds any
		// further fields before saving.
		VereinbarteLeistung lVereinbart = new VereinbarteLeistung();
		lVereinbart.setValue(VereinbarteLeistung.VELE_PERSCLIENT_ID, pBewohner);
		lVereinbart.setLeistung(pLeistung);
		lVereinbart.setValue(VereinbarteLeistung.VELE_EMPFAENGER_ID, pEmpfaenger);
		lVereinbart.setValue(VereinbarteLeistung.VELE_KOSTENTRAEGER, pArt);
		lVereinbart.setValue(VereinbarteLeistung.VELE_ANZAHL, Double.valueOf(1));
		lVereinbart.setEinzelpreis(euro(pPreis));
		lVereinbart.setValue(VereinbarteLeistung.VELE_GUELTIG_VON, pVon);
		lVereinbart.setValue(VereinbarteLeistung.VELE_BEWERBER_KZ, Boolean.FALSE);
		lVereinbart.setValue(VereinbarteLeistung.VELE_EINZELNACHWEIS_KZ, Boolean.FALSE);
		return lVereinbart;
	}
}
