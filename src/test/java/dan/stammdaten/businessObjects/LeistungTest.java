/*
 * Checks that a service read in full carries its ledger account, its billing run and the price
 * valid on a given reference date. Two consecutive prices are saved: one limited to 2023 and one
 * open-ended from 2024. The service is read for a date in each period, and the bulk query for all
 * services must also contain it.
 */
package dan.stammdaten.businessObjects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.database.DanConnection;
import dan.util.AngebrocheneZeitraumBehandlung;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.Money;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Leistungen auf PostgreSQL: komplett gelesen (Sachkonto, Rechnungslauf) mit dem Preis, der am Stichtag gilt */
class LeistungTest {

	/**
	 * Shared by the single test and opened once in the BeforeAll method.
	 */
	private static DanConnection sConnection;

	@BeforeAll
	static void verbinden() throws Exception {
		sConnection = BoTestDaten.connect();
	}

	/**
	 * Builds an unsaved price in the house currency of the current Mandant; pBis may be null,
	 * which gives the 2024 price no end date.
	 */
	private static Preis preis(Leistung pLeistung, String pBetrag, DanDate pVon, DanDate pBis) throws Exception {
		Preis lPreis = new Preis();
		lPreis.setLeistung(pLeistung);
		lPreis.setValue(Preis.PREI_BETRAG, new Money(new BigDecimal(pBetrag), sConnection.getCurrentMandant().getHauswaehrung()));
		lPreis.setGueltigVon(pVon);
		lPreis.setGueltigBis(pBis);
		return lPreis;
	}

	@Test
	void leistungKomplettMitDemPreisDesStichtags() throws Exception {
		Sachkonto lKonto = new Sachkonto();
		lKonto.setValue(Sachkonto.SAKO_NUMMER, 8400L);
		Rechnungslauf lLauf = new Rechnungslauf();
		lLauf.setValue(Rechnungslauf.RLAU_BEZEICHNUNG, "Monatslauf");
		// The account and the billing run are saved before the service, which references both.
		BoTestDaten.save(lKonto, lLauf);
		Leistung lLeistung = new Leistung();
		lLeistung.setValue("LEIS_NUMMER", "U01");
		lLeistung.setValue("LEIS_BEZEICHNUNG", "Unterkunft");
		lLeistung.setValue("LEIS_EINHEIT", Einheit.TAG);
		lLeistung.setValue("LEIS_RLAU_ID", lLauf);
		lLeistung.setValue("LEIS_SAKO_ID", lKonto);
		lLeistung.setValue("LEIS_ANGEBR_MONAT", AngebrocheneZeitraumBehandlung.SEPARAT_PLANEN);
		// All six flags are set explicitly to false, so none of them is left unset when the
		// service is saved.
		for (String lKennzeichen : new String[] { "LEIS_AUTOBERECH_KZ", "AUFNAHMEMONAT_KZ", "LEIS_ENTLASSMONAT_KZ", "TEXT_AENDERN_KZ", "LEIS_KOST_ZIM_KZ",
				"LEIS_KART_ZIM_KZ" }) {
			lLeistung.setValue(lKennzeichen, Boolean.FALSE);
		}
		lLeistung.setValue("LEIS_GUELTIG_VON", new DanDate(1, 1, 2023));
		BoTestDaten.save(lLeistung);
		BoTestDaten.save(preis(lLeistung, "21.50", new DanDate(1, 1, 2023), new DanDate(31, 12, 2023)),
				preis(lLeistung, "23.10", new DanDate(1, 1, 2024), null));

		// 1 March 2024 falls in the open-ended price from 1 January 2024, so 23.10 is expected;
		// the same read for 1 March 2023 finds the 2023 price and expects 21.50.
		Leistung lGelesen = Leistung.getLeistungKomplett(lLeistung.getId(), new DanDate(1, 3, 2024));
		assertEquals(8400L, lGelesen.getSachkonto().getValue(Sachkonto.SAKO_NUMMER));
		assertEquals(new BigDecimal("23.10"), lGelesen.getAktuellerPreis().getBetrag().getWert());
		assertEquals(new BigDecimal("21.50"), Leistung.getLeistungKomplett(lLeistung.getId(), new DanDate(1, 3, 2023)).getAktuellerPreis().getBetrag().getWert());

		ArrayList<Leistung> lAlle = Leistung.queryLeistungenKomplett(new DanDate(1, 3, 2024), sConnection);
		assertTrue(lAlle.contains(lLeistung));
	}
}
