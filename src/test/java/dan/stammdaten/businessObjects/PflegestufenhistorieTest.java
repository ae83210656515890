/*
 * Checks that saving a new care-level history entry adjusts the entries it overlaps. An earlier
 * open entry is shortened to end the day before the new start, and a billing check period starting
 * on that day is recorded. An entry lying wholly inside the new range is cancelled instead. Care
 * levels 2 and 3 are created once, and speichere queries the overlapped entries before the save
 * and hands them over as a transaction parameter.
 */
package dan.stammdaten.businessObjects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Pflegestufenhistorie auf PostgreSQL: ein neuer Eintrag kuerzt oder storniert die ueberdeckten und vermerkt den Pruefzeitraum */
class PflegestufenhistorieTest {

	/**
	 * Shared connection and the two care levels, all created once for both tests.
	 */
	private static DanConnection sConnection;
	private static Pflegestufe sGrad2;
	private static Pflegestufe sGrad3;

	@BeforeAll
	static void verbinden() throws Exception {
		sConnection = BoTestDaten.connect();
		sGrad2 = BoTestDaten.pflegestufe("Pflegegrad 2", 2);
		sGrad3 = BoTestDaten.pflegestufe("Pflegegrad 3", 3);
	}

	/**
	 * Builds an unsaved entry whose end date stays unset unless the caller sets it.
	 */
	private static Pflegestufenhistorie historie(Bewohner pBewohner, Pflegestufe pStufe, DanDate pVon) {
		Pflegestufenhistorie lHistorie = new Pflegestufenhistorie();
		lHistorie.setBewohner(pBewohner);
		lHistorie.setPflegestufe(pStufe);
		lHistorie.setGueltigVon(pVon);
		return lHistorie;
	}

	/** Speichert pNeu wie die Maske: die ueberdeckten Eintraege gehen im Parameter SOLLSTORNO_HISTORIEN mit */
	private static ArrayList speichere(Pflegestufenhistorie pNeu) throws Exception {
		// Queried before the save; the list is passed on to the save and also returned so the test
		// can check which entries were found.
		ArrayList lUeberdeckt = pNeu.queryUeberdeckteHistorien();
		TransactionParameter<Object, Object> lPara = new TransactionParameter<>(1);
		lPara.put("SOLLSTORNO_HISTORIEN", lUeberdeckt);
		TransactionHandler.save(sConnection, List.of(pNeu), List.of(lPara));
		return lUeberdeckt;
	}

	@Test
	void neuerEintragKuerztDenAltenUndVermerktDenPruefzeitraum() throws Exception {
		Bewohner lBewohner = BoTestDaten.bewohner("Stufe", BoTestDaten.pflegeart("Stationär", PflegeartTyp.VOLLSTATIONAEREPFLEGE), new DanDate(1, 1, 2024));
		Pflegestufenhistorie lAlt = historie(lBewohner, sGrad2, new DanDate(1, 1, 2024));
		BoTestDaten.save(lAlt);

		// The new entry from 1 March 2024 overlaps the open entry from 1 January, and that entry
		// is the only one found.
		assertEquals(List.of(lAlt), speichere(historie(lBewohner, sGrad3, new DanDate(1, 3, 2024))));

		Pflegestufenhistorie lGelesen = Pflegestufenhistorie.getPflegestufenhistorieEinfach(lAlt.getId(), sConnection);
		// Shortened to 29 February 2024, the day before the new start, since 2024 is a leap year;
		// it is not cancelled.
		assertEquals(new DanDate(29, 2, 2024), lGelesen.getGueltigBis());
		assertFalse(lGelesen.getStorniert());
		QueryDefinition lPruef = new QueryDefinition(RechnungsPruefZeitraum.class);
		lPruef.setWhereClause(RechnungsPruefZeitraum.REPZ_PERSCLIENT_ID + " = ?", lBewohner.getId());
		ArrayList<RechnungsPruefZeitraum> lZeitraeume = lPruef.executeQuery(sConnection);
		// A check period starting on the new entry's start date must exist for the resident.
		assertTrue(lZeitraeume.stream().anyMatch(pZeitraum -> new DanDate(1, 3, 2024).equals(pZeitraum.getGueltigVon())));
	}

	@Test
	void ganzUeberdeckteEintraegeWerdenStorniert() throws Exception {
		Bewohner lBewohner = BoTestDaten.bewohner("Storno", BoTestDaten.pflegeart("Stationär", PflegeartTyp.VOLLSTATIONAEREPFLEGE), new DanDate(1, 1, 2024));
		Pflegestufenhistorie lErster = historie(lBewohner, sGrad2, new DanDate(1, 2, 2024));
		lErster.setGueltigBis(new DanDate(31, 3, 2024));
		BoTestDaten.save(lErster);

		// The new open entry starts 1 January 2024, before the older range of 1 February to 31
		// March, and so covers it completely.
		speichere(historie(lBewohner, sGrad3, new DanDate(1, 1, 2024)));

		Pflegestufenhistorie lGelesen = Pflegestufenhistorie.getPflegestufenhistorieEinfach(lErster.getId(), sConnection);
		assertTrue(lGelesen.getStorniert());
		// The cancelled entry keeps its own end date.
		assertEquals(new DanDate(31, 3, 2024), lGelesen.getGueltigBis());
	}
}
