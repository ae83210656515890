/*
 * Inserts a resident, a social-welfare office, two services and a VAT code, then invoices for
 * December of last year and for January and February of this year. It then checks the yearly
 * invoice-item overview in its print preview. Amounts are grouped per label and month: the January
 * reversal of a December share borne by the office appears under that share's label in December,
 * the two hairdresser items add up, and their 19 % tax forms a row of its own. Every insert goes
 * through einfuegen on sCon, which the test sets right after login.
 */
package dan.danReport.util.jahresabrechnung;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dan.application.Application;
import dan.database.DanConnection;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.Transaction;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Umsatzsteuer;
import dan.test.BerichtVorschau;
import dan.test.CareMasken;
import dan.util.DanDate;
import dan.util.Geschlecht;
import dan.util.KostentraegerArt;
import dan.util.Money;
import dan.util.Personentyp;
import dan.util.Prozentsatz;
import dan.util.Uhr;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * Die Jahresuebersicht aus dem Menue "Berichte" zum vorgeschlagenen (laufenden) Jahr: die Betraege eines Bewohners an
 * einen Empfaenger aus den Positionen der Rechnungen des Jahres, wie ihre Druckvorschau sie zeigt.
 */
class BewohnerEmpfaengerPositionenTest {

	/**
	 * Assigned in the test after login. Every helper below uses it, so no helper may run before
	 * that assignment.
	 */
	private static DanConnection sCon;

	/**
	 * Inserts the object in a transaction of its own and stores on it the identification the
	 * insert handler returns. It then hands back the same object so calls can be nested.
	 */
	private static <T extends BusinessObject> T einfuegen(T pObjekt) throws Exception {
		TransactionHandler.save(new Transaction() {
			@Override
			public Object save() throws Exception {
				pObjekt.setTransactionIdentification(BusinessObjectUtil.getInsertHandler(sCon).insertTable(pObjekt, null));
				return null;
			}
		}, sCon);
		return pObjekt;
	}

	/**
	 * Builds an item covering one calendar month for the invoice's resident and recipient, paid by
	 * a self-payer. pSteuer links a tax line, and pStornoVon names the item this one reverses.
	 */
	private static RechnungsPosition position(Rechnung pRechnung, Leistung pLeistung, DanDate pMonat, String pBetrag, RechnungsSteuer pSteuer,
			RechnungsPosition pStornoVon) throws Exception {
		RechnungsPosition lPosition = new RechnungsPosition();
		lPosition.setRechnung(pRechnung);
		lPosition.setBewohner(pRechnung.getBewohnerNICHTSammelrechnung());
		lPosition.setRechnungsEmpfaenger(pRechnung.getEmpfaenger());
		lPosition.setLeistung(pLeistung);
		lPosition.setBezeichnung(pLeistung.getBezeichnung());
		lPosition.setGueltigVon(pMonat);
		lPosition.setGueltigBis(pMonat.getMonatsende());
		// Parsing the amount from a string keeps the decimal value exact. The currency argument is
		// left null.
		lPosition.setGesamtSumme(new Money(new BigDecimal(pBetrag), null));
		lPosition.setKostentraegerArt(KostentraegerArt.createSelbstzahlerKostentraegerArt());
		lPosition.setRechnungsSteuer(pSteuer);
		lPosition.setValue(RechnungsPosition.REPO_STORNO_VON_ID, pStornoVon);
		return einfuegen(lPosition);
	}

	/**
	 * An invoice for one month with the resident as both subject and recipient, which is why the
	 * report's recipient row shows the resident.
	 */
	private static Rechnung rechnung(Bewohner pBewohner, DanDate pMonat) throws Exception {
		Rechnung lRechnung = new Rechnung();
		lRechnung.setBewohner(pBewohner);
		lRechnung.setEmpfaenger(pBewohner);
		lRechnung.setDatum(pMonat);
		lRechnung.setGueltigVon(pMonat);
		lRechnung.setGueltigBis(pMonat.getMonatsende());
		lRechnung.setKostentraegerArt(KostentraegerArt.createSelbstzahlerKostentraegerArt());
		return einfuegen(lRechnung);
	}

	private static Leistung leistung(String pBezeichnung) throws Exception {
		Leistung lLeistung = new Leistung();
		// The service number is the first three letters of the label, for example "Unt" or "Fri".
		// A label shorter than three characters would make substring throw.
		lLeistung.setValue("LEIS_NUMMER", pBezeichnung.substring(0, 3));
		lLeistung.setValue("LEIS_BEZEICHNUNG", pBezeichnung);
		return einfuegen(lLeistung);
	}

	@Test
	void betraegeJeBezeichnungUndMonatMitUmsatzsteuerUndStornoUnterDerBezeichnungDesOriginals() throws Exception {
		CareMasken.anmelden();
		sCon = Application.getInstance().getDanConnection();
		Bewohner lBewohner = new Bewohner();
		lBewohner.setNachname("Adler");
		lBewohner.setVorname("Anna");
		lBewohner.setValue("PERS_GESCHLECHT", Geschlecht.WEIBLICH);
		lBewohner.setFibuKontoNr(10001L);
		Sozialamt lAmt = new Sozialamt();
		lAmt.setPersonentyp(Personentyp.SOZIALAMT);
		lAmt.setNachname("Sozialamt Kreis Lippe");
		einfuegen(lBewohner);
		einfuegen(lAmt);
		Leistung lUnterkunft = leistung("Unterkunft");
		Leistung lFriseur = leistung("Friseur");
		Umsatzsteuer lUmsatzsteuer = new Umsatzsteuer();
		lUmsatzsteuer.setValue(Umsatzsteuer.UMSA_BEZEICHNUNG, "Regelsatz");
		einfuegen(lUmsatzsteuer);

		int lJahr = Uhr.getTime().getYear();
		// December lies in the previous year, so the December invoice itself falls outside the
		// reported year.
		DanDate lDezember = new DanDate(1, 12, lJahr - 1), lJanuar = new DanDate(1, 1, lJahr), lFebruar = new DanDate(1, 2, lJahr);
		// im Dezember des Vorjahrs trug das Sozialamt einen Anteil der Unterkunft, die Januarrechnung storniert ihn
		RechnungsPosition lAnteil = position(rechnung(lBewohner, lDezember), lUnterkunft, lDezember, "30.00", null, null);
		// The office share is set after the insert and written by a separate save of a one-item
		// list.
		lAnteil.setValue(RechnungsPosition.REPO_ANTEIL_EMPF_ID, lAmt);
		TransactionHandler.save(sCon, java.util.List.of(lAnteil), null);
		Rechnung lJanuarRechnung = rechnung(lBewohner, lJanuar);
		RechnungsSteuer lSteuer = new RechnungsSteuer();
		lSteuer.setRechnung(lJanuarRechnung);
		lSteuer.setValue(RechnungsSteuer.REST_UMSA_ID, lUmsatzsteuer);
		// 19 % on the two January hairdresser items gives (30.00 + 20.00) × 0.19 = 9.50, the
		// expected tax row.
		lSteuer.setValue(RechnungsSteuer.REST_SATZ, new Prozentsatz(19d));
		einfuegen(lSteuer);
		// Dated December but on the January invoice. Because it reverses the share, it is expected
		// under the share's label in the December column, not under Unterkunft.
		position(lJanuarRechnung, lUnterkunft, lDezember, "-30.00", null, lAnteil);
		// Together with February this gives Unterkunft 100 + 100 = 200 in its sum.
		position(lJanuarRechnung, lUnterkunft, lJanuar, "100.00", null, null);
		position(lJanuarRechnung, lFriseur, lJanuar, "30.00", lSteuer, null);
		position(lJanuarRechnung, lFriseur, lJanuar, "20.00", lSteuer, null);
		position(rechnung(lBewohner, lFebruar), lUnterkunft, lFebruar, "100.00", null, null);

		Map<String, Map<String, Object>> lZeilen = BerichtVorschau.zeilen("Jahresübersicht Rechnungspositionen");
		assertEquals("Adler, Anna", lZeilen.get("Adler, Anna").get("Empfänger"));
		assertEquals("10001", lZeilen.get("Adler, Anna").get("Debitor"));
		// TreeMaps sort labels and month names alphabetically, so the toString comparison below
		// does not depend on the preview's order.
		Map<String, Map<String, String>> lBetraege = new TreeMap<>();
		for (String lBezeichnung : new String[] { "Anteil Sozialamt Kreis Lippe", "Friseur", "Umsatzsteuer 19%", "Unterkunft" }) {
			lBetraege.put(lBezeichnung, new TreeMap<>());
			lZeilen.get(lBezeichnung).forEach((pMonat, pBetrag) -> {
				// Empty month cells are skipped, so only months with an amount appear.
				if (pBetrag != null) {
					lBetraege.get(lBezeichnung).put(pMonat, ((Money) pBetrag).toStringOhneWaehrung());
				}
			});
		}
		assertEquals("{Anteil Sozialamt Kreis Lippe={Dezember=-30,00, Summe=-30,00}, Friseur={Januar=50,00, Summe=50,00}, "
				+ "Umsatzsteuer 19%={Januar=9,50, Summe=9,50}, Unterkunft={Februar=100,00, Januar=100,00, Summe=200,00}}", lBetraege.toString());
	}
}
