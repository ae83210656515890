/*
 * Tests residents against the database. One test checks the defaults of a newly constructed
 * Bewohner without touching the database. The other saves two residents, one still admitted and
 * one whose stay ended in 2020. It adds a care grade and health- and care-insurance relations,
 * then checks the current-resident list and what gets loaded into a freshly read resident.
 */
package dan.stammdaten.businessObjects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.database.DanConnection;
import dan.database.implementation.StammdatenQuery;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.Personentyp;
import dan.util.Uhr;

import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Bewohner auf PostgreSQL: Vorgaben eines neuen Bewohners, Bewohnerliste und die Beziehungen, die zu einem Bewohner geladen werden */
class BewohnerTest {

	private static DanConnection sConnection;

	@BeforeAll
	static void verbinden() throws Exception {
		// Uses connect, not pflege, because these tests need no group resident or shift.
		sConnection = BoTestDaten.connect();
	}

	@Test
	void neuerBewohnerHatDieVorgabenVonInit() {
		Bewohner lBewohner = new Bewohner();
		assertEquals(Personentyp.BEWOHNER, lBewohner.getPersonentyp());
		assertEquals(Boolean.TRUE, lBewohner.getRechnungVerbleibtImHeim());
		assertEquals(Boolean.FALSE, lBewohner.getAbrechnungsSperre());
		assertEquals(Boolean.TRUE, lBewohner.getPersonenbezogeneListenErlaubt());
		assertEquals(Boolean.TRUE, lBewohner.isBewohner());
		assertEquals(Boolean.FALSE, lBewohner.isBewerber());
	}

	@Test
	void listeUndBeziehungenDesBewohnersLaden() throws Exception {
		DanDate lHeute = Uhr.getTime().getDatumOhneZeit();
		Pflegeart lStationaer = BoTestDaten.pflegeart("Vollstationär", PflegeartTyp.VOLLSTATIONAEREPFLEGE);
		Bewohner lBewohner = BoTestDaten.bewohner("Liste", lStationaer, lHeute.getPreviousMonth());
		// Admitted in 2020; the stay is ended on 31.12.2020 below, so this resident must be
		// missing from today's list.
		Bewohner lEntlassen = BoTestDaten.bewohner("Entlassen", lStationaer, new DanDate(1, 1, 2020));
		Aufnahmehistorie lAlt = Aufnahmehistorie.getAktuelleAufnahmehistorieMitPflegeart(lEntlassen.getId(), false, sConnection);
		lAlt.setGueltigBis(new DanDate(31, 12, 2020));
		BoTestDaten.save(lAlt);

		Pflegestufenhistorie lStufe = new Pflegestufenhistorie();
		lStufe.setBewohner(lBewohner);
		lStufe.setPflegestufe(BoTestDaten.pflegestufe("Pflegegrad 3", 3));
		lStufe.setGueltigVon(lHeute.getPreviousMonth());
		BoTestDaten.save(lStufe);
		Krankenkasse lKasse = BoTestDaten.kasse(new Krankenkasse(), "AOK");
		BoTestDaten.beziehung(new KrankenkassenBeziehung(), lBewohner, lKasse, lHeute.getPreviousMonth());
		Pflegekasse lPflegekasse = BoTestDaten.kasse(new Pflegekasse(), "AOK Pflegekasse");
		// Two relations to the same care insurer, starting in 2019 and a month ago.
		PflegekassenBeziehung lAltePK = BoTestDaten.beziehung(new PflegekassenBeziehung(), lBewohner, lPflegekasse, new DanDate(1, 1, 2019));
		PflegekassenBeziehung lNeuePK = BoTestDaten.beziehung(new PflegekassenBeziehung(), lBewohner, lPflegekasse, lHeute.getPreviousMonth());

		ArrayList<Bewohner> lAktuelle = Bewohner.queryBewohnerShortAktuelle(lHeute, lHeute, false);
		assertTrue(lAktuelle.contains(lBewohner));
		assertFalse(lAktuelle.contains(lEntlassen));

		Bewohner lGeladen = (Bewohner) BusinessObjectUtil.getBusinessObject(lBewohner.getId(), Bewohner.class);
		((StammdatenQuery) sConnection.getStammdatenQuery()).fillBewohnerMainDaten(lGeladen);
		assertEquals(lStufe, lGeladen.getAktuellePflegestufenhistorie());
		assertEquals("Pflegegrad 3", lGeladen.getAktuellePflegestufenhistorie().getPflegestufe().getBezeichnung());
		assertEquals(lStationaer, lGeladen.getAktuelleAufnahmehistorie().getPflegeart());

		lGeladen.loadKrankenkassenBeziehung(sConnection);
		assertEquals("AOK", lGeladen.getKrankenkassenBeziehung().getKrankenkasse().getNachname());
		lGeladen.loadPflegegassenBeziehungen(sConnection);
		// The newer relation is expected first, followed by the one from 2019.
		assertEquals(java.util.List.of(lNeuePK, lAltePK), lGeladen.getPflegekassenBeziehungen());
	}
}
