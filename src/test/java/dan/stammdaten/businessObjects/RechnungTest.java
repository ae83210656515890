/*
 * Checks the invoice selections for data transfer to funders, accounting export, open items and
 * direct debit. Invoices built by rechnung are written through the insert handler inside one
 * transaction. Cancellation, payer type, exclusion flag and month are varied, and the test asserts
 * which invoices each query returns. The direct-debit test also checks that the update calls move
 * the invoice out of the open selection and store the debit type on the resident.
 */
package dan.stammdaten.businessObjects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DTA_Verfahren;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Money;
import dan.util.RechnungArt;
import dan.util.lastschrift.LastschriftTyp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rechnungen auf PostgreSQL: die Auswahlen fuer DTA, Fibu-Export, offene Posten und Lastschrift (DTAUS) */
class RechnungTest {

	private static DanConnection sConnection;
	private static Waehrung sEuro;
	private static Pflegeart sStationaer;
	/**
	 * Counts up from 1000 across both tests, so each created invoice gets a distinct number.
	 */
	private static long sNummer = 1000;

	@BeforeAll
	static void verbinden() throws Exception {
		sConnection = BoTestDaten.connect();
		sEuro = sConnection.getCurrentMandant().getHauswaehrung();
		sStationaer = BoTestDaten.pflegeart("Stationär", PflegeartTyp.VOLLSTATIONAEREPFLEGE);
	}

	/** Eine Rechnung vom pDatum ueber den Monat von pDatum, direkt eingefuegt (wie sie die Abrechnung schreibt) */
	private static Rechnung rechnung(Bewohner pBewohner, Person pEmpfaenger, KostentraegerArt pArt, DanDate pDatum, String pBetrag) throws Exception {
		Rechnung lRechnung = new Rechnung();
		lRechnung.setRechnungsArt(RechnungArt.RECHNUNG);
		lRechnung.setNummer(Long.valueOf(sNummer++));
		lRechnung.setDatum(pDatum);
		lRechnung.setBewohner(pBewohner);
		lRechnung.setEmpfaenger(pEmpfaenger);
		lRechnung.setKostentraegerArt(pArt);
		lRechnung.setPflegeart(sStationaer);
		// The period runs from the first to the last day of pDatum's month; for example, 15
		// February 2024 gives 1 to 29 February 2024.
		lRechnung.setGueltigVon(pDatum.getMonatsanfang());
		lRechnung.setGueltigBis(pDatum.getMonatsende());
		lRechnung.setGesamtSumme(new Money(new BigDecimal(pBetrag), sEuro));
		lRechnung.setNettoSumme(new Money(new BigDecimal(pBetrag), sEuro));
		lRechnung.setValue(Rechnung.RECG_VERSION, RechnungsVersion.VERSION_3);
		return lRechnung;
	}

	private static void einfuegen(Rechnung... pRechnungen) throws Exception {
		TransactionHandler.save(new Transaction() {
			@Override
			public Object save() throws Exception {
				for (Rechnung lRechnung : pRechnungen) {
					// Each invoice is written with insertTable inside the one transaction, and the
					// identification it returns is stored on the invoice.
					lRechnung.setTransactionIdentification(BusinessObjectUtil.getInsertHandler(sConnection).insertTable(lRechnung, null));
				}
				return null;
			}
		}, sConnection);
	}

	@Test
	void auswahlenFuerDtaFibuExportUndOffenePosten() throws Exception {
		Bewohner lBewohner = BoTestDaten.bewohner("Rechnung", sStationaer, new DanDate(1, 1, 2023));
		Pflegekasse lKasse = BoTestDaten.kasse(new Pflegekasse(), "Pflegekasse Nord");
		DanDate lFebruar = new DanDate(15, 2, 2024);
		Rechnung lDta = rechnung(lBewohner, lKasse, KostentraegerArt.createPflegekasseKostentraegerArt(), lFebruar, "1200.00");
		Rechnung lStorniert = rechnung(lBewohner, lKasse, KostentraegerArt.createPflegekasseKostentraegerArt(), lFebruar, "1200.00");
		lStorniert.setStorniert(Boolean.TRUE);
		Rechnung lSelbstzahler = rechnung(lBewohner, lBewohner, KostentraegerArt.createSelbstzahlerKostentraegerArt(), lFebruar, "800.00");
		Rechnung lAusgeschlossen = rechnung(lBewohner, lKasse, KostentraegerArt.createPflegekasseKostentraegerArt(), lFebruar, "300.00");
		lAusgeschlossen.setDTAAusschluss(Boolean.TRUE);
		Rechnung lMaerz = rechnung(lBewohner, lKasse, KostentraegerArt.createPflegekasseKostentraegerArt(), new DanDate(15, 3, 2024), "1200.00");
		einfuegen(lDta, lStorniert, lSelbstzahler, lAusgeschlossen, lMaerz);

		DanDate lVon = new DanDate(1, 2, 2024);
		DanDate lBis = new DanDate(29, 2, 2024);
		// By invoice date in February under SGB XI, only lDta is expected; the cancelled,
		// self-payer, excluded and March invoices drop out.
		ArrayList<?> lFuerDta = Rechnung.queryRechnungenOhneDTAUebergabe(lVon, lBis, Rechnung.RECHNUNG_FILTER.RECHNUNGSDATUM, DTA_Verfahren.SGB_XI, false);
		assertEquals(List.of(lDta), lFuerDta);
		// Filtered by billing period, with the last argument true, the excluded invoice is
		// included too, so exactly lDta and lAusgeschlossen must come back.
		ArrayList<?> lMitAusgeschlossenen = Rechnung.queryRechnungenOhneDTAUebergabe(lVon, lBis, Rechnung.RECHNUNG_FILTER.ABRECHNUNGSZEITRAUM, DTA_Verfahren.SGB_XI,
				true);
		assertTrue(lMitAusgeschlossenen.containsAll(List.of(lDta, lAusgeschlossen)) && lMitAusgeschlossenen.size() == 2, lMitAusgeschlossenen.toString());

		// The export selection named by column RECG_FIUE_ID expects all four February invoices,
		// including the cancelled and self-payer ones, but not the March one.
		ArrayList<?> lFuerFibu = Rechnung.queryRechnungenOhneExportUebergabe("RECG_FIUE_ID", sConnection, lVon, new DanDate(1, 3, 2024),
				Rechnung.RECHNUNG_FILTER.RECHNUNGSDATUM);
		assertTrue(lFuerFibu.containsAll(List.of(lDta, lStorniert, lSelbstzahler, lAusgeschlossen)) && !lFuerFibu.contains(lMaerz));

		// For this resident and the funder, open items expect the three February invoices sent to
		// the funder, in this order; the self-payer invoice goes to the resident, and March lies
		// outside.
		ArrayList<Rechnung> lOffen = Rechnung.queryRechnungenFuerOffenePosten(lBewohner.getId(), lKasse, null, true, lVon, lBis);
		assertEquals(List.of(lDta, lStorniert, lAusgeschlossen), lOffen);
	}

	@Test
	void lastschriftDtausDatumUndLastschrifttyp() throws Exception {
		Bewohner lBewohner = BoTestDaten.bewohner("Lastschrift", sStationaer, new DanDate(1, 1, 2023));
		Rechnung lRechnung = rechnung(lBewohner, lBewohner, KostentraegerArt.createSelbstzahlerKostentraegerArt(), new DanDate(10, 1, 2024), "450.00");
		lRechnung.setAbbuchenVon(lBewohner);
		einfuegen(lRechnung);
		DanDate lVon = new DanDate(1, 1, 2024);
		DanDate lBis = new DanDate(31, 1, 2024);

		// The first query expects the unposted invoice; after both updates, the same flags give an
		// empty result, while the flags swapped in the last two booleans return it with a debit
		// date.
		ArrayList<Rechnung> lOffen = Rechnung.queryRechnungDtaus(lVon, lBis, Rechnung.RECHNUNG_FILTER.RECHNUNGSDATUM, true, true, false, sConnection);
		assertEquals(List.of(lRechnung), lOffen);
		Rechnung.updateRechnungDtausDatum(lOffen, sConnection);
		Rechnung.updateLastschriftTyp(lOffen, sConnection, LastschriftTyp.RCUR);

		assertTrue(Rechnung.queryRechnungDtaus(lVon, lBis, Rechnung.RECHNUNG_FILTER.RECHNUNGSDATUM, true, true, false, sConnection).isEmpty());
		ArrayList<Rechnung> lErledigt = Rechnung.queryRechnungDtaus(lVon, lBis, Rechnung.RECHNUNG_FILTER.RECHNUNGSDATUM, true, false, true, sConnection);
		assertEquals(List.of(lRechnung), lErledigt);
		assertNotNull(lErledigt.get(0).getDtausDatum());
		// The resident is read back, so the debit type RCUR is checked as stored.
		Bewohner lGelesen = (Bewohner) BusinessObjectUtil.getBusinessObject(lBewohner.getId(), Bewohner.class);
		assertEquals(LastschriftTyp.RCUR, lGelesen.getLastschriftTyp());
	}
}
