package dan.danReport.util.jahresabrechnung;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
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
import dan.stammdaten.businessObjects.util.AusbildungsumlageImEEE;
import dan.test.CareMasken;
import dan.util.DanDate;
import dan.util.Geschlecht;
import dan.util.KostentraegerArt;
import dan.util.Money;
import dan.util.Personentyp;
import dan.util.Prozentsatz;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/** Die Betraege der Jahresabrechnung eines Bewohners an einen Empfaenger, aus den gespeicherten Rechnungspositionen. */
class BewohnerEmpfaengerPositionenTest {

	private static DanConnection sCon;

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
		lPosition.setGesamtSumme(new Money(new BigDecimal(pBetrag), null));
		lPosition.setKostentraegerArt(KostentraegerArt.createSelbstzahlerKostentraegerArt());
		lPosition.setRechnungsSteuer(pSteuer);
		lPosition.setValue(RechnungsPosition.REPO_STORNO_VON_ID, pStornoVon);
		return einfuegen(lPosition);
	}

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
		lLeistung.setValue("LEIS_NUMMER", pBezeichnung.substring(0, 3));
		lLeistung.setValue("LEIS_BEZEICHNUNG", pBezeichnung);
		return einfuegen(lLeistung);
	}

	@Test
	void betraegeJeBezeichnungUndMonatMitUmsatzsteuerUndStornoUnterDerBezeichnungDesOriginals() throws Exception {
		sCon = CareMasken.datenbank();
		Application.getInstance(sCon);
		Bewohner lBewohner = new Bewohner();
		lBewohner.setNachname("Adler");
		lBewohner.setVorname("Anna");
		lBewohner.setValue("PERS_GESCHLECHT", Geschlecht.WEIBLICH);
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

		DanDate lDezember = new DanDate(1, 12, 2024), lJanuar = new DanDate(1, 1, 2025), lFebruar = new DanDate(1, 2, 2025);
		// im Dezember trug das Sozialamt einen Anteil der Unterkunft, die Januarrechnung storniert ihn
		RechnungsPosition lAnteil = position(rechnung(lBewohner, lDezember), lUnterkunft, lDezember, "30.00", null, null);
		lAnteil.setValue(RechnungsPosition.REPO_ANTEIL_EMPF_ID, lAmt);
		TransactionHandler.save(sCon, java.util.List.of(lAnteil), null);
		Rechnung lJanuarRechnung = rechnung(lBewohner, lJanuar);
		RechnungsSteuer lSteuer = new RechnungsSteuer();
		lSteuer.setRechnung(lJanuarRechnung);
		lSteuer.setValue(RechnungsSteuer.REST_UMSA_ID, lUmsatzsteuer);
		lSteuer.setValue(RechnungsSteuer.REST_SATZ, new Prozentsatz(19d));
		einfuegen(lSteuer);
		position(lJanuarRechnung, lUnterkunft, lDezember, "-30.00", null, lAnteil);
		position(lJanuarRechnung, lUnterkunft, lJanuar, "100.00", null, null);
		position(lJanuarRechnung, lFriseur, lJanuar, "30.00", lSteuer, null);
		position(lJanuarRechnung, lFriseur, lJanuar, "20.00", lSteuer, null);
		position(rechnung(lBewohner, lFebruar), lUnterkunft, lFebruar, "100.00", null, null);

		// die Positionen der Rechnungen ab Januar an die Bewohnerin, mit Leistung und Steuer
		QueryDefinition lQuery = new QueryDefinition(RechnungsPosition.class);
		lQuery.addJoinQuery(RechnungsPosition.REPO_LEIS_ID, new QueryDefinition(Leistung.class));
		lQuery.addJoinQuery(RechnungsPosition.REPO_REGE_ID, new QueryDefinition(RechnungsSteuer.class));
		lQuery.setWhereClause("REPO_EMPFAENGER_ID = ? AND REPO_RECG_ID IN (SELECT RECG_ID FROM RECHNUNGEN WHERE RECG_DATUM >= ?)", lBewohner.getId(), lJanuar);
		lQuery.setOrderByClause(" ORDER BY REPO_ID");
		BewohnerEmpfaengerPositionen lPositionen = new BewohnerEmpfaengerPositionen(lBewohner, 10001L, lBewohner, sCon);
		for (RechnungsPosition lPosition : lQuery.<RechnungsPosition>executeQuery(sCon)) {
			lPositionen.addPosition(lPosition);
		}

		Map<String, Map<String, String>> lBetraege = new TreeMap<>();
		lPositionen.getBetraegeMap(new AusbildungsumlageImEEE()).forEach((pBezeichnung, pMonate) -> {
			lBetraege.put(pBezeichnung, new TreeMap<>());
			pMonate.forEach((pMonat, pBetrag) -> lBetraege.get(pBezeichnung).put(pMonat, pBetrag.toStringOhneWaehrung()));
		});
		assertEquals("{Anteil Sozialamt Kreis Lippe={Dezember=-30,00}, Friseur={Januar=50,00}, Umsatzsteuer 19%={Januar=9,50}, "
				+ "Unterkunft={Februar=100,00, Januar=100,00}}", lBetraege.toString());
	}
}
